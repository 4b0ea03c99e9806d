/*
 * Lists, previews, edits and applies the gamepad configs stored for the P30 model, reading and
 * writing them through the greenDAO DeviceConfigDao and seeding recommended entries from an asset
 * JSON file when none exist. Picking an image from the system album (request codes 17 and 18) or
 * pressing adjust opens ConfigSettingP30Activity with request code 33, and its result replaces or
 * appends a custom entry. Applying parses the current entry's JSON into ConfigProperties, turns it
 * into a packet list and hands it to packetSender, which the device observer advances after each
 * matching write. EventBus stays registered from onCreate to onDestroy, while the device observer
 * is only subscribed between onStart and onStop.
 */
package com.lanvaro.tool.ui.p30;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.lanvaro.tool.R;
import com.lanvaro.tool.app.PxnApp;
import com.lanvaro.tool.constant.BundleKey;
import com.lanvaro.tool.constant.DeviceCons;
import com.lanvaro.tool.db.DeviceConfig;
import com.lanvaro.tool.event.WriteEvent;
import com.lanvaro.tool.greendao.DeviceConfigDao;
import com.lanvaro.tool.protocol.IPacket;
import com.lanvaro.tool.protocol.packet.GamepadAssistShootPacket;
import com.lanvaro.tool.protocol.packet.GamepadButtonPacket;
import com.lanvaro.tool.protocol.packet.GamepadMacroPacket;
import com.lanvaro.tool.protocol.packet.GamepadSaveFlashPacket;
import com.lanvaro.tool.protocol.packet.GamepadStickPacket;
import com.lanvaro.tool.protocol.packet.WriteClearTouch;
import com.lanvaro.tool.protocol.packet.WriteScreenInfo;
import com.lanvaro.tool.service.DBHelper;
import com.lanvaro.tool.service.DeviceHelper;
import com.lanvaro.tool.service.DeviceObserver;
import com.lanvaro.tool.service.IDeviceObserver;
import com.lanvaro.tool.tools.GsonTools;
import com.lanvaro.tool.tools.ToastTools;
import com.lanvaro.tool.tools.Tools;
import com.lanvaro.tool.tools.UriUtil;
import com.lanvaro.tool.ui.adapter.ConfigAdapter;
import com.lanvaro.tool.ui.adapter.RecommendAdapter;
import com.lanvaro.tool.ui.widget.ConfigDivider;
import com.lanvaro.tool.ui.widget.InputDialogFragment;
import com.lanvaro.tool.ui.widget.ProgressDialogFragment;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

/**
 * Screen for P30 configs, split into a custom tab and a recommended tab. Each list
 * keeps at most one selected entry, and its index is tracked in customSelected or
 * recommendedSelected. mCurrConfig is the entry that the preview, edit and apply actions work on.
 */
public class ConfigManagerP30Activity extends AppCompatActivity implements View.OnClickListener {

    private RadioGroup rg_tab;
    private RecyclerView rv_config;
    private ImageView img_preview;
    private List<DeviceConfig> customConfigs = new ArrayList<>();
    private List<DeviceConfig> recommendConfigs = new ArrayList<>();
    private ConfigAdapter mCustomAdapter;
    private RecommendAdapter mRecommendAdapter;
    /**
     * Index into customConfigs of the entry being renamed, set by onEditClick and read later by
     * the input dialog callback.
     */
    private int editPosition;
    private InputDialogFragment mInputDialog;

    private DeviceConfig mCurrConfig = null;
    /**
     * Copy of mCurrConfig taken when apply is pressed, so the completion callback binds the config
     * that was actually sent.
     */
    private DeviceConfig mSentConfig = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_mgr_p30);
        EventBus.getDefault().register(this);
        // initView must come first, because initData calls rg_tab.check and notifies both
        // adapters.
        initView();
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Write reports that arrive while the activity is stopped are not forwarded, so
        // packetSender.next() is not called for them.
        DeviceHelper.getInstance().subscribe(observer);
    }

    @Override
    protected void onStop() {
        super.onStop();
        DeviceHelper.getInstance().unsubscribe(observer);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        rg_tab = findViewById(R.id.rg_tab);
        rv_config = findViewById(R.id.rv_config);
        img_preview = findViewById(R.id.img_preview);
        findViewById(R.id.tv_back).setOnClickListener(this);
        findViewById(R.id.tv_add_config).setOnClickListener(this);
        findViewById(R.id.tv_change_pic).setOnClickListener(this);
        findViewById(R.id.tv_use).setOnClickListener(this);
        findViewById(R.id.tv_adjust).setOnClickListener(this);
        findViewById(R.id.img_preview).setOnClickListener(this);
        findViewById(R.id.tv_test).setOnClickListener(this);

        // Swapping tabs swaps the adapter and moves mCurrConfig to that tab's selected entry. The
        // preview is only refreshed when such an entry exists.
        rg_tab.setOnCheckedChangeListener((group, checkedId) -> {
            if(checkedId == R.id.rb_custom){
                rv_config.setAdapter(mCustomAdapter);
                // With no custom entry selected there is nothing to show or apply.
                if(customConfigs.size() == 0 || customSelected == -1){
                    mCurrConfig = null;
                    return;
                }
                mCurrConfig = customConfigs.get(customSelected);
                setPreview(mCurrConfig.getSourceImg(), mCurrConfig.getPreviewImg());
            }else{
                rv_config.setAdapter(mRecommendAdapter);
                if(recommendConfigs.size() == 0){
                    mCurrConfig = null;
                    return;
                }
                mCurrConfig = recommendConfigs.get(recommendSelected);
                setPreview(mCurrConfig.getSourceImg(), mCurrConfig.getPreviewImg());
            }
        });

        // Both adapters wrap the same list objects this activity mutates, so changing a list and
        // then calling notify is enough to redraw it.
        mCustomAdapter = new ConfigAdapter(customConfigs);
        mRecommendAdapter = new RecommendAdapter(recommendConfigs);
        rv_config.setLayoutManager(new LinearLayoutManager(this));
        rv_config.addItemDecoration(new ConfigDivider(this));
        // The listener only fires when the checked button changes, so the adapter for the tab
        // checked in the layout is attached here by hand.
        rv_config.setAdapter(rg_tab.getCheckedRadioButtonId() == R.id.rb_custom ? mCustomAdapter: mRecommendAdapter);
        mRecommendAdapter.setItemClickListener((itemView, pos) -> {
            // Tapping the entry that is already selected does nothing.
            if(recommendSelected == pos) return;
            mCurrConfig = recommendConfigs.get(pos);
            setPreview(mCurrConfig.getSourceImg(), mCurrConfig.getPreviewImg());
            // The old recommendSelected is still needed to unflag the previous entry, so it is
            // only updated at the end.
            recommendConfigs.get(recommendSelected).setSelected(false);
            recommendConfigs.get(pos).setSelected(true);
            mRecommendAdapter.notifyDataSetChanged();
            // All recommended rows are written in one transaction, so the cleared flag and the new
            // flag are stored together.
            PxnApp.getInstance().getDaoSession().getDeviceConfigDao().insertOrReplaceInTx(recommendConfigs);
            recommendSelected = pos;
        });
        mCustomAdapter.setCallback(new ConfigAdapter.Callback() {
            @Override
            public void onDelClick(int pos) {
                // remove returns the entry, which is deleted from the database only after the list
                // and the selection have been adjusted.
                DeviceConfig config = customConfigs.remove(pos);
                if(customConfigs.size() == 0) {
                    customSelected = -1;
                    mCurrConfig = null;
                    setPreview("","");
                }
                // An entry above the selection moves the selected entry up by one.
                else if(pos < customSelected) customSelected --;
                else if(pos == customSelected) {
                    // When the selected entry goes, the one before it is selected, or the first
                    // one if it was first. That entry is flagged and saved. An entry below the
                    // selection changes nothing.
                    if(customSelected > 0) customSelected --;
                    // Example: with four entries and entry 2 selected, deleting entry 2 selects
                    // entry 1. Deleting entry 0 while it is selected keeps index 0, which now
                    // holds the former second entry.
                    mCurrConfig = customConfigs.get(customSelected);
                    setPreview(customConfigs.get(customSelected).getSourceImg(), customConfigs.get(customSelected).getPreviewImg());
                    customConfigs.get(customSelected).setSelected(true);
                    PxnApp.getInstance().getDaoSession().getDeviceConfigDao().insertOrReplace(customConfigs.get(customSelected));
                }
                mCustomAdapter.notifyDataSetChanged();

                PxnApp.getInstance().getDaoSession().getDeviceConfigDao().delete(config);
            }

            @Override
            public void onEditClick(int pos) {
                editPosition = pos;
                showInputDialog(customConfigs.get(editPosition).getConfigName());
            }

            @Override
            public void onItemClick(int pos) {
                // Same pattern as the recommended list: the old entry is unflagged, the new one
                // flagged, and the whole list is saved in one transaction. The bounds check skips
                // unflagging when there was no valid previous selection.
                if(customSelected == pos) return;
                mCurrConfig = customConfigs.get(pos);
                setPreview(mCurrConfig.getSourceImg(), mCurrConfig.getPreviewImg());
                if(customSelected != -1 && customSelected < customConfigs.size())
                    customConfigs.get(customSelected).setSelected(false);
                customConfigs.get(pos).setSelected(true);
                mCustomAdapter.notifyDataSetChanged();
                PxnApp.getInstance().getDaoSession().getDeviceConfigDao().insertOrReplaceInTx(customConfigs);
                customSelected = pos;
            }
        });
    }

    private ProgressDialogFragment progressDialog;
    private void showProgressDialog() {
        // The dialog is created once and reused. The isAdded check keeps a second show call from
        // adding it twice.
        if(progressDialog == null) progressDialog = ProgressDialogFragment.newInstance("初始化中...");
        if(!progressDialog.isAdded()) progressDialog.show(getSupportFragmentManager(), "initialing");
    }

    private void dismissProgressDialog() {
        if(progressDialog != null) progressDialog.dismiss();
    }

    private void showInputDialog(String configAlias){
        // A fresh dialog is built on each edit, prefilled with the current name.
        mInputDialog = InputDialogFragment.newInstance(getString(R.string.dialog_input_config_name),configAlias);
        mInputDialog.setText(configAlias);
        mInputDialog.setDialogCallback(editText -> {
            String text = editText.getText().toString().trim();
            // An empty or blank name shows a toast and returns before dismiss, so the dialog stays
            // open for another try.
            if(TextUtils.isEmpty(text)) {
                ToastTools.show(ConfigManagerP30Activity.this,getString(R.string.toast_config_name_cant_null));
                return;
            }
            // The entry is renamed in place. Only that row is redrawn and saved.
            DeviceConfig config = customConfigs.get(editPosition);
            config.setConfigName(text);
            customConfigs.set(editPosition, config);
            mCustomAdapter.notifyItemChanged(editPosition);
            PxnApp.getInstance().getDaoSession().getDeviceConfigDao().insertOrReplace(config);
            //隐藏输入法
            InputMethodManager manager = ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE));
            if(manager != null)
                manager.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            mInputDialog.dismiss();
        });
        mInputDialog.show(getSupportFragmentManager(),"inputName");
    }

    /**
     * -1 means no selection. Otherwise these are indexes into customConfigs and recommendConfigs,
     * mirroring the entry whose selected flag is set.
     */
    private int customSelected = -1;
    private int recommendSelected = -1;

    /**
     * Rebuilds both lists and both selections from the database, filtered to the P30 model. It
     * runs at creation and again on every WriteEvent, so selections held only in memory are
     * replaced by the stored flags.
     */
    private void initData() {
        recommendConfigs.clear();
        customConfigs.clear();
        customSelected = -1;
        recommendSelected = -1;
        mCurrConfig = null;
        List<DeviceConfig> allConfigs = PxnApp.getInstance().getDaoSession().getDeviceConfigDao().queryBuilder()
                .where(DeviceConfigDao.Properties.DeviceModel.eq(DeviceCons.MODEL_P30)).list();
        // No P30 rows means first use. The recommended set is loaded from assets, flagged as
        // recommended, and only its first entry is marked selected.
        if(allConfigs == null || allConfigs.size() == 0) {
            try {
                String json = Tools.readJsonFromAssets(this, "recommend_config_p30.json");
                Type type = new TypeToken<List<DeviceConfig>>(){}.getType();
                List<DeviceConfig> recommends = GsonTools.gson.fromJson(json, type);
                DeviceConfig config;
                if(recommends != null) {
                    for(int i=0; i<recommends.size(); i++){
                        config = recommends.get(i);
                        config.setDeviceModel(DeviceCons.MODEL_P30);
                        config.setConfigCategory(DeviceCons.CATEGORY_GAMEPAD);
                        config.setSelected(i == 0);
                        config.setRecommended(true);
                        // insert returns the generated row id. Storing it on the entry lets later
                        // insertOrReplace calls update that row rather than add a new one.
                        Long id = PxnApp.getInstance().getDaoSession().getDeviceConfigDao().insert(config);
                        config.setId(id);
                        recommendConfigs.add(config);
                    }
                }
                recommendSelected = 0;
                mCurrConfig = recommendConfigs.get(0);
                // Checking the recommended tab fires the tab listener when the checked button
                // actually changes.
                rg_tab.check(R.id.rb_recommend);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // Rows are split by their recommended flag, and the last flagged row in each group
            // becomes that group's selection. Example: rows R1, C1 (selected), R2 (selected) give
            // recommendSelected 1 and customSelected 0. mCurrConfig is only taken from the group
            // whose tab is checked.
            for(DeviceConfig config : allConfigs) {
                if(config.getRecommended()){
                    recommendConfigs.add(config);
                    if(config.getSelected()){
                        recommendSelected = recommendConfigs.size() - 1;
                        if(rg_tab.getCheckedRadioButtonId() == R.id.rb_recommend)
                            mCurrConfig = config;
                    }
                } else {
                    customConfigs.add(config);
                    if(config.getSelected()){
                        customSelected = customConfigs.size() -1;
                        if(rg_tab.getCheckedRadioButtonId() == R.id.rb_custom)
                            mCurrConfig = config;
                    }
                }
            }
            // With no custom entries the recommended tab is shown. Its listener then picks
            // mCurrConfig from recommendSelected.
            if(customConfigs.size() == 0) rg_tab.check(R.id.rb_recommend);
        }
        // The preview is set here as well, because rg_tab.check does not fire the listener when
        // the tab is already checked.
        if(mCurrConfig != null) setPreview(mCurrConfig.getSourceImg(), mCurrConfig.getPreviewImg());

        mCustomAdapter.notifyDataSetChanged();
        mRecommendAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_change_pic:
                // Code 17 starts a new config from the picked image. Code 18 replaces the image of
                // the current one and needs a current config, so without one it falls back to 17.
                openSysAlbum(mCurrConfig == null ? 17 : 18);
                break;
            case R.id.tv_add_config:
                openSysAlbum(17);
                break;
            case R.id.tv_adjust:
            case R.id.img_preview:
                adjustConfig();
                break;
            case R.id.tv_use: {
                if (mCurrConfig == null) return;
                String json = mCurrConfig.getConfigJson();
                Timber.d("config : %s", json);
                // The stored JSON is parsed into ConfigProperties and converted into the ordered
                // packet list for the P30.
                ConfigProperties configProperties = GsonTools.gson.fromJson(json, ConfigProperties.class);
                mSentConfig = mCurrConfig;
                // Only the first write is started here. Later packets follow as the observer
                // reports each write.
                packetSender.start(ConfigPacketConverter.convertFromP30Config(configProperties));
            }
            break;
            case R.id.tv_test: {
                // The button test screen opens only while a device is connected.
                if(!DeviceHelper.getInstance().isConnected()){
                    ToastTools.show(this, getString(R.string.toast_cant_into_configuration));
                    return;
                }
                startActivity(new Intent(this,ButtonTestActivity.class));
            }
            break;
        }
    }

    private void adjustConfig(){
        // With nothing selected, adjusting starts a new config by picking an image first.
        if(mCurrConfig == null){
            openSysAlbum(17);
            return;
        }
        final Intent intent = new Intent(this, ConfigSettingP30Activity.class);
        // Recommended entries are not edited in place. A copy with the same image and JSON is
        // passed with index customConfigs.size(), which onActivityResult treats as an append.
        // Example: three custom entries give index 3.
        if(mCurrConfig.getRecommended()){
            DeviceConfig recommend = recommendConfigs.get(recommendSelected);
            DeviceConfig config = new DeviceConfig();
            config.setDeviceModel(DeviceCons.MODEL_P30);
            config.setConfigCategory(DeviceCons.CATEGORY_GAMEPAD);
            config.setSourceImg(recommend.getSourceImg());
            config.setRecommended(true);
            config.setConfigJson(recommend.getConfigJson());
            intent.putExtra(BundleKey.CONFIG_INDEX,customConfigs.size());
            intent.putExtra(BundleKey.CONFIG_BEAN,config);
        }else {
            // A custom entry is edited at its own index, so the result replaces it.
            intent.putExtra(BundleKey.CONFIG_INDEX,customSelected);
            intent.putExtra(BundleKey.CONFIG_BEAN,customConfigs.get(customSelected));
        }
        startActivityForResult(intent,33);
    }

    /**
     * Source becomes the background and preview the foreground bitmap. An empty source uses the
     * default background.
     */
    private void setPreview(String source, String preview) {
        Drawable background = null;
        if(!TextUtils.isEmpty(source)) {
            if(source.startsWith("file:///android_asset/")) {
                int index = source.lastIndexOf("/");
                String fileName = source.substring(index+1);
                try (InputStream is = getAssets().open(fileName)) {
                    background = Drawable.createFromStream(is, fileName);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                background = Drawable.createFromPath(source);
            }
        } else {
            background = getDrawable(R.drawable.bg_preview_default);
        }

        img_preview.setBackground(background);

        // An empty preview or a failed decode leaves the previously shown bitmap in place, because
        // setImageBitmap is only called for a decoded image.
        if(!TextUtils.isEmpty(preview)) {
            Bitmap foreground = null;
            if(preview.startsWith("file:///android_asset/")) {
                int index = preview.lastIndexOf("/");
                String fileName = preview.substring(index + 1);
                try (InputStream is = getAssets().open(fileName)) {
                    foreground = BitmapFactory.decodeStream(is);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                foreground = BitmapFactory.decodeFile(preview);
            }
            if(foreground != null)
                img_preview.setImageBitmap(foreground);
        }
    }

    private void openSysAlbum(int requestCode) {
        // Picks from external image storage. The chosen request code comes back to
        // onActivityResult unchanged.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, requestCode);
    }

    /**
     * Runs once the whole packet sequence has been written. It binds the device to the config
     * that was sent, whatever is selected by then, unless the device has gone meanwhile.
     */
    private ConfigPacketSender packetSender = new ConfigPacketSender(()->{
        // The contract is only written while a device is connected, because the device address is
        // read here. The toast is shown either way.
        if(DeviceHelper.getInstance().isConnected())
            DBHelper.updateContract(DeviceHelper.getInstance().getDevice().getAddress(),mSentConfig.getId());
        ToastTools.show(this,getString(R.string.toast_apply_complete));
    });


    /**
     * Delivered on the main thread, because initData touches the views and adapters.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWriteEvent(WriteEvent event){
        initData();
    }

    private IDeviceObserver observer = new DeviceObserver() {
        @Override
        public void onWrite(int status, IPacket packet) {
            // Only writes of these seven packet types advance the sender, whatever the reported
            // status.
            if(packet instanceof WriteClearTouch
                    || packet instanceof WriteScreenInfo
                    || packet instanceof GamepadStickPacket
                    || packet instanceof GamepadButtonPacket
                    || packet instanceof GamepadAssistShootPacket
                    || packet instanceof GamepadMacroPacket
                    || packet instanceof GamepadSaveFlashPacket)
                packetSender.next();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data, such as a cancelled pick, is ignored for every request code.
        if(data == null) return;
        // Codes below 32 are the album picks (17 and 18). Each builds a P30 config around the
        // picked path and hands it to the editor under code 33.
        if(requestCode < 32) {
            if(data.getData() == null) return;
            String path = UriUtil.getRealPathFromUri(this, data.getData());
            Timber.d("Pick Picture : %s",path);
            DeviceConfig config = new DeviceConfig();
            config.setDeviceModel(DeviceCons.MODEL_P30);
            config.setConfigCategory(DeviceCons.CATEGORY_GAMEPAD);
            config.setSourceImg(path);
            Intent intent = new Intent(this, ConfigSettingP30Activity.class);
            // A new entry gets the current custom count as its index, so the editor result appends
            // it.
            if(requestCode == 17) {
                intent.putExtra(BundleKey.CONFIG_INDEX,mCustomAdapter.getItemCount() );
                intent.putExtra(BundleKey.CONFIG_BEAN, config);
            }
            if(requestCode == 18) {
                // Changing the image of a recommended entry copies its JSON into a new entry that
                // will be appended. For a custom entry the id, preview, JSON and name are kept,
                // and its own index is passed so the result replaces it.
                if(mCurrConfig.getRecommended()){
                    config.setConfigJson(mCurrConfig.getConfigJson());
                    config.setRecommended(true);
                    intent.putExtra(BundleKey.CONFIG_INDEX,customConfigs.size());
                    intent.putExtra(BundleKey.CONFIG_BEAN, config);
                }else {
                    config.setId(mCurrConfig.getId());
                    config.setPreviewImg(mCurrConfig.getPreviewImg());
                    config.setConfigJson(mCurrConfig.getConfigJson());
                    config.setConfigName(mCurrConfig.getConfigName());

                    intent.putExtra(BundleKey.CONFIG_INDEX,customSelected);
                    intent.putExtra(BundleKey.CONFIG_BEAN, config);
                }
            }
            startActivityForResult(intent, 33);
        }
        // An index inside the list replaces that entry and keeps the selection. Any other index
        // appends the entry and makes it the selection.
        if(requestCode == 33 && resultCode == RESULT_OK) {
            int index = data.getIntExtra(BundleKey.CONFIG_INDEX,0);
            DeviceConfig configBean = (DeviceConfig) data.getSerializableExtra(BundleKey.CONFIG_BEAN);
            mCurrConfig = configBean;
            if(index < customConfigs.size()) {
                customConfigs.set(index, configBean);
                mCustomAdapter.notifyItemChanged(index);
            } else  {
                // The tab is switched before appending. Its listener may set mCurrConfig from the
                // old selection, and that value is overwritten just below.
                rg_tab.check(R.id.rb_custom);
                // The entry selected before, if any, is unflagged in the database too.
                if(customConfigs.size()>0 && customSelected != -1) {
                    customConfigs.get(customSelected).setSelected(false);
                    PxnApp.getInstance().getDaoSession().getDeviceConfigDao().insertOrReplace(customConfigs.get(customSelected));
                }
                customConfigs.add(configBean);
                mCustomAdapter.notifyDataSetChanged();
                mCurrConfig = configBean;
                // Example: with two custom entries and index 2, the new entry lands at position 2
                // and customSelected becomes 2.
                customSelected = index;
            }
            // Refreshed for both the replace and the append path, since either can change the
            // current entry's images.
            setPreview(mCurrConfig.getSourceImg(), mCurrConfig.getPreviewImg());
        }
    }
}
