/*
 * Lists the device configs stored for the model passed in the launching intent, split into
 * recommended configs (seeded once from an asset JSON file) and custom configs, and shows the
 * selected one's background and preview images. Each tab keeps its own selected index, mirrored by
 * a selected flag saved to the database, and the visible tab's choice becomes the current config
 * that the buttons act on. Album picks and preview taps open ConfigSettingK30Activity, whose
 * result either replaces a custom config or adds a new one. Applying turns the config's JSON into
 * packets that ConfigPacketSender writes one at a time: the observer, subscribed only between
 * onStart and onStop, moves the sender on after each matching write, and the sender's completion
 * callback records the sent config.
 */
package com.lanvaro.tool.ui.activity;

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
import com.lanvaro.tool.constant.SupportDevice;
import com.lanvaro.tool.db.DeviceConfig;
import com.lanvaro.tool.greendao.DeviceConfigDao;
import com.lanvaro.tool.protocol.IPacket;
import com.lanvaro.tool.protocol.packet.KeyRepeatPacket;
import com.lanvaro.tool.protocol.packet.KeySettingPacket;
import com.lanvaro.tool.protocol.packet.MacroBtnPacket;
import com.lanvaro.tool.protocol.packet.MousePacket;
import com.lanvaro.tool.protocol.packet.ShootAssistPacket;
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
import com.lanvaro.tool.ui.p30.ConfigPacketConverter;
import com.lanvaro.tool.ui.p30.ConfigPacketSender;
import com.lanvaro.tool.ui.p30.TouchTestActivity;
import com.lanvaro.tool.ui.widget.ConfigDivider;
import com.lanvaro.tool.ui.widget.ConfigSettings;
import com.lanvaro.tool.ui.widget.InputDialogFragment;
import com.lanvaro.tool.ui.widget.ProgressDialogFragment;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class ConfigManagerK30Activity extends AppCompatActivity implements View.OnClickListener {

    private ImageView img_preview;
    private RecyclerView rv_config;
    private RadioGroup rg_tab;

    /**
     * Both lists are the same objects the adapters were built with, so every change made here must
     * be followed by a notify call before the rows update.
     */
    private List<DeviceConfig> customConfigs = new ArrayList<>();
    private List<DeviceConfig> recommendConfigs = new ArrayList<>();

    /**
     * The config of the visible tab's selection, or null when that tab has none; the use,
     * change-picture and preview-tap actions all read it.
     */
    private DeviceConfig mCurrConfig = null;
    /**
     * Set from mCurrConfig when applying starts, so the completion callback stores that config's
     * id even if the user selects another row while packets are still being written.
     */
    private DeviceConfig mSentConfig = null;

    private ConfigAdapter mCustomAdapter;
    private RecommendAdapter mRecommendAdapter;
    /**
     * Indices into customConfigs and recommendConfigs, with -1 meaning no row is selected.
     */
    private int customSelected = -1;
    private int recommendSelected = -1;

    private SupportDevice device;
    private ProgressDialogFragment progressDialog;
    /**
     * Row being renamed, kept because the dialog callback runs later, after onEditClick has
     * returned.
     */
    private int editPosition;
    private InputDialogFragment mInputDialog;

    /**
     * Runs once the whole packet sequence has been written. It records the config that was sent
     * against the connected device's address, whatever is selected by then, unless the device
     * has gone meanwhile.
     */
    private ConfigPacketSender mPacketSender = new ConfigPacketSender(() -> {
        if (DeviceHelper.getInstance().isConnected()) {
            DBHelper.updateContract(DeviceHelper.getInstance().getDevice().getAddress(),
                    mSentConfig.getId());
        }
        ToastTools.show(this, getString(R.string.toast_apply_complete));
    });

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Tools.fixScreen(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_mgr_p30);
        // The order matters: getExtra sets device, which initData uses as its query key, and
        // initView builds the adapters that initData later notifies.
        getExtra();
        initView();
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The observer is registered only while the screen is started, so write callbacks drive
        // the packet sender only during that time.
        DeviceHelper.getInstance().subscribe(observer);
    }

    @Override
    protected void onStop() {
        super.onStop();
        DeviceHelper.getInstance().unsubscribe(observer);
    }

    private void getExtra() {
        Intent intent = getIntent();
        // The model passed in the intent decides which stored configs are loaded and is copied
        // onto every new config.
        device = (SupportDevice) intent.getSerializableExtra("model");
    }

    private void initView() {
        rg_tab = findViewById(R.id.rg_tab);
        rv_config = findViewById(R.id.rv_config);
        img_preview = findViewById(R.id.img_preview);
        findViewById(R.id.tv_back).setOnClickListener(this);
        findViewById(R.id.tv_add_config).setOnClickListener(this);
        findViewById(R.id.tv_change_pic).setOnClickListener(this);
        findViewById(R.id.tv_use).setOnClickListener(this);
        findViewById(R.id.img_preview).setOnClickListener(this);
        findViewById(R.id.tv_test).setOnClickListener(this);
        // Switching tabs swaps the adapter and makes that tab's saved selection the current config
        // again.
        rg_tab.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rb_custom) {
                rv_config.setAdapter(mCustomAdapter);
                // With no custom config selected there is nothing to show or apply.
                if (customConfigs.size() == 0 || customSelected == -1) {
                    mCurrConfig = null;
                    return;
                }
                mCurrConfig = customConfigs.get(customSelected);
                setPreview(mCurrConfig.getSourceImg(), mCurrConfig.getPreviewImg());
            } else {
                rv_config.setAdapter(mRecommendAdapter);
                if (recommendConfigs.size() == 0) {
                    mCurrConfig = null;
                    return;
                }
                mCurrConfig = recommendConfigs.get(recommendSelected);
                setPreview(mCurrConfig.getSourceImg(), mCurrConfig.getPreviewImg());
            }
        });
        // The adapters wrap customConfigs and recommendConfigs directly instead of copies.
        mCustomAdapter = new ConfigAdapter(customConfigs);
        mRecommendAdapter = new RecommendAdapter(recommendConfigs);
        rv_config.setLayoutManager(new LinearLayoutManager(this));
        rv_config.addItemDecoration(new ConfigDivider(this));
        rv_config.setAdapter(mCustomAdapter);

        // Moves the selection flag from the old row to the clicked one and saves the whole list in
        // one transaction, so the choice is restored on the next launch.
        mRecommendAdapter.setItemClickListener((itemView, pos) -> {
            if (recommendSelected == pos) return;
            mCurrConfig = recommendConfigs.get(pos);
            setPreview(mCurrConfig.getSourceImg(), mCurrConfig.getPreviewImg());
            recommendConfigs.get(recommendSelected).setSelected(false);
            recommendConfigs.get(pos).setSelected(true);
            mRecommendAdapter.notifyDataSetChanged();
            PxnApp.getInstance().getDaoSession().getDeviceConfigDao().insertOrReplaceInTx(recommendConfigs);
            recommendSelected = pos;
        });
        mCustomAdapter.setCallback(new ConfigAdapter.Callback() {
            @Override
            public void onDelClick(int pos) {
                // The row is taken out of the list first, the selection index is adjusted to the
                // shortened list, and the database row is deleted last.
                DeviceConfig del = customConfigs.remove(pos);
                if (customConfigs.size() == 0) {
                    customSelected = -1;
                    mCurrConfig = null;
                    // Empty strings make setPreview fall back to the default background drawable.
                    setPreview("", "");
                } else if (pos < customSelected) {
                    // A row above the selection moves the selected row up by one.
                    customSelected--;
                } else if (pos == customSelected) {
                    // Removing the selected row selects the row before it unless it is already at
                    // the top. For example, selected 2 becomes 1, and selected 0 stays 0 and then
                    // points at the old row 1. A row below the selection changes nothing.
                    customSelected -= customSelected > 0 ? 1 : 0;
                    mCurrConfig = customConfigs.get(customSelected);
                    setPreview(customConfigs.get(customSelected).getSourceImg(),
                            customConfigs.get(customSelected).getPreviewImg());
                    customConfigs.get(customSelected).setSelected(true);
                    // Saving the newly selected row keeps its selected flag for the next load.
                    PxnApp.getInstance().getDaoSession().getDeviceConfigDao()
                            .insertOrReplace(customConfigs.get(customSelected));
                }
                mCustomAdapter.notifyDataSetChanged();
                PxnApp.getInstance().getDaoSession().getDeviceConfigDao().delete(del);
            }

            @Override
            public void onEditClick(int pos) {
                editPosition = pos;
                showInputDialog(customConfigs.get(editPosition).getConfigName());
            }

            @Override
            public void onItemClick(int pos) {
                // Clicking the row that is already selected changes nothing.
                if (customSelected == pos) {
                    return;
                }
                mCurrConfig = customConfigs.get(pos);
                setPreview(mCurrConfig.getSourceImg(), mCurrConfig.getPreviewImg());
                // The old selection is cleared only when it is a real index inside the list.
                if (customSelected != -1 && customSelected < customConfigs.size()) {
                    customConfigs.get(customSelected).setSelected(false);
                }
                customConfigs.get(pos).setSelected(true);
                mCustomAdapter.notifyDataSetChanged();
                PxnApp.getInstance().getDaoSession().getDeviceConfigDao()
                        .insertOrReplaceInTx(customConfigs);
                customSelected = pos;
            }
        });
    }

    private void showProgressDialog() {
        if (progressDialog == null) {
            // The dialog is created once and reused on later calls.
            progressDialog = ProgressDialogFragment.newInstance("初始化中...");
        }
        // The isAdded check keeps the same fragment from being shown twice.
        if (!progressDialog.isAdded()) {
            progressDialog.show(getSupportFragmentManager(), "initialing");
        }
    }

    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void showInputDialog(String configAlias) {
        mInputDialog = InputDialogFragment.newInstance(getString(R.string.dialog_input_config_name),
                configAlias);
        mInputDialog.setText(configAlias);
        mInputDialog.setDialogCallback(editText -> {
            // The name is trimmed, and a blank result is rejected with a toast while the dialog
            // stays open.
            String input = editText.getText().toString().trim();
            if (TextUtils.isEmpty(input)) {
                ToastTools.show(ConfigManagerK30Activity.this, getString(R.string.toast_config_name_cant_null));
                return;
            }
            DeviceConfig config = customConfigs.get(editPosition);
            config.setConfigName(input);
            // config is the same object already stored at editPosition, so set puts it back in
            // place, and insertOrReplace then updates its row because it keeps its id.
            customConfigs.set(editPosition, config);
            mCustomAdapter.notifyItemChanged(editPosition);
            PxnApp.getInstance().getDaoSession().getDeviceConfigDao().insertOrReplace(config);
            // The keyboard is hidden before the dialog is dismissed.
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            mInputDialog.dismiss();
        });
        mInputDialog.show(getSupportFragmentManager(), "inputName");
    }

    private void initData() {
        showProgressDialog();
        // Recommended and custom configs share one table and are loaded together for this model,
        // then split by their recommended flag.
        List<DeviceConfig> configs = PxnApp.getInstance().getDaoSession().getDeviceConfigDao().queryBuilder()
                .where(DeviceConfigDao.Properties.DeviceModel.eq(device.getModel())).list();
        // With nothing stored yet for this model, the recommended set is seeded from the asset
        // file: each entry gets the model and category, only the first is marked selected, and the
        // id returned by insert is saved on the object so later saves update that row.
        if (configs == null || configs.size() == 0) {
            try {
                String json = Tools.readJsonFromAssets(this, "recommend_config_k30.json");
                Type type = new TypeToken<List<DeviceConfig>>() {
                }.getType();
                List<DeviceConfig> recommends = GsonTools.gson.fromJson(json, type);
                if (recommends != null) {
                    for (int i = 0; i < recommends.size(); i++) {
                        DeviceConfig config = recommends.get(i);
                        config.setDeviceModel(device.getModel());
                        config.setConfigCategory(device.getCategory());
                        config.setSelected(i == 0);
                        config.setRecommended(true);
                        Long id = PxnApp.getInstance().getDaoSession().getDeviceConfigDao().insert(config);
                        config.setId(id);
                        recommendConfigs.add(config);
                    }
                }
                recommendSelected = 0;
                // Checking the recommend tab runs the tab listener whenever it changes the checked
                // button, and that listener sets mCurrConfig and the preview.
                rg_tab.check(R.id.rb_recommend);
            } catch (IOException e) {
                // A failed read is only printed, and both lists stay empty.
                e.printStackTrace();
            }
        } else {
            // While splitting, the index of each list's selected config is recorded, and
            // mCurrConfig is set only for the tab that is currently checked.
            for (DeviceConfig config : configs) {
                if (config.getRecommended()) {
                    recommendConfigs.add(config);
                    if (config.getSelected()) {
                        recommendSelected = recommendConfigs.size() - 1;
                        if (rg_tab.getCheckedRadioButtonId() == R.id.rb_recommend) {
                            mCurrConfig = config;
                        }
                    }
                } else {
                    customConfigs.add(config);
                    if (config.getSelected()) {
                        customSelected = customConfigs.size() - 1;
                        if (rg_tab.getCheckedRadioButtonId() == R.id.rb_custom) {
                            mCurrConfig = config;
                        }
                    }
                }
            }
            if (mCurrConfig != null) {
                setPreview(mCurrConfig.getSourceImg(), mCurrConfig.getPreviewImg());
            }
            // With no custom configs, the recommend tab is shown instead.
            if (customConfigs.size() == 0) {
                rg_tab.check(R.id.rb_recommend);
            }
        }
        // The lists were filled directly, so both adapters are told to rebind.
        mCustomAdapter.notifyDataSetChanged();
        mRecommendAdapter.notifyDataSetChanged();
        dismissProgressDialog();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_add_config:
                // Request codes 17 (new config) and 18 (change picture) are both below 32, which
                // marks them as album picks in onActivityResult; 33 is the settings screen's
                // result.
                openSysAlbum(17);
                break;
            case R.id.tv_change_pic:
                // Changing the picture needs a current config to take its settings from.
                if (mCurrConfig == null) {
                    return;
                }
                openSysAlbum(18);
                break;
            case R.id.img_preview:
                if (mCurrConfig == null) {
                    return;
                }
                Intent intent = new Intent(this, ConfigSettingK30Activity.class);
                // A recommended config is never edited in place: a copy carrying its image and
                // JSON is sent with index customConfigs.size(), so the result is added as a new
                // custom config. With three custom configs, index 3 is not below the size, so the
                // result is appended.
                if (mCurrConfig.getRecommended()) {
                    DeviceConfig current = recommendConfigs.get(recommendSelected);
                    DeviceConfig config = new DeviceConfig();
                    config.setDeviceModel(device.getModel());
                    config.setConfigCategory(device.getCategory());
                    config.setSourceImg(current.getSourceImg());
                    config.setConfigJson(current.getConfigJson());
                    intent.putExtra(BundleKey.CONFIG_INDEX, customConfigs.size());
                    intent.putExtra(BundleKey.CONFIG_BEAN, config);
                } else {
                    // A custom config is sent with its own index so that the result replaces it in
                    // place.
                    intent.putExtra(BundleKey.CONFIG_INDEX, customSelected);
                    intent.putExtra(BundleKey.CONFIG_BEAN, customConfigs.get(customSelected));
                }
                startActivityForResult(intent, 33);
                break;
            case R.id.tv_test:
                // The touch test opens only while a device is connected.
                if (DeviceHelper.getInstance().isConnected()) {
                    startActivity(new Intent(this, TouchTestActivity.class));
                } else {
                    ToastTools.show(this, getString(R.string.toast_cant_into_configuration));
                }
                break;
            case R.id.tv_use:
                if (mCurrConfig == null) {
                    return;
                }
                // Applying parses the config JSON into settings, keeps the config as mSentConfig,
                // and starts the sender with the packets made by convertFromK30Config.
                String json = mCurrConfig.getConfigJson();
                Timber.d("config : %s", json);
                ConfigSettings settings = GsonTools.gson.fromJson(json, ConfigSettings.class);
                mSentConfig = mCurrConfig;
                mPacketSender.start(ConfigPacketConverter.convertFromK30Config(settings));
                break;
        }
    }

    private void setPreview(String source, String preview) {
        Drawable previewDrawable = null;
        if (!TextUtils.isEmpty(source)) {
            if (source.startsWith("file:///android_asset/")) {
                String fileName = source.substring(source.lastIndexOf("/") + 1);
                try (InputStream is = getAssets().open(fileName)) {
                    previewDrawable = Drawable.createFromStream(is, fileName);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // Any other source is read as a file path.
                previewDrawable = Drawable.createFromPath(source);
            }
        } else {
            previewDrawable = getDrawable(R.drawable.bg_preview_default);
        }
        // The source image becomes the view's background and the preview is drawn as its bitmap on
        // top.
        img_preview.setBackground(previewDrawable);
        // An empty preview, or one that fails to decode, leaves the bitmap already in the view
        // unchanged.
        if (!TextUtils.isEmpty(preview)) {
            Bitmap bitmap = null;
            if (preview.startsWith("file:///android_asset/")) {
                String fileName = preview.substring(preview.lastIndexOf("/") + 1);
                try (InputStream is = getAssets().open(fileName)) {
                    bitmap = BitmapFactory.decodeStream(is);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                bitmap = BitmapFactory.decodeFile(preview);
            }
            if (bitmap != null) {
                img_preview.setImageBitmap(bitmap);
            }
        }
    }

    private void openSysAlbum(int requestCode) {
        // Asks the system picker for an image from external media and returns it under the given
        // request code.
        Intent openAlbum = new Intent(Intent.ACTION_PICK);
        openAlbum.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(openAlbum, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picker or settings screen that closes without data changes nothing.
        if (data == null) {
            return;
        }
        // Album picks (17: new config, 18: change picture) open the settings screen
        if (requestCode < 32) {
            if (data.getData() == null) {
                return;
            }
            // The picked image's file path becomes the new config's source image.
            String path = UriUtil.getRealPathFromUri(this, data.getData());
            Timber.d("Pick Picture : %s", path);
            DeviceConfig config = new DeviceConfig();
            config.setDeviceModel(device.getModel());
            config.setConfigCategory(device.getCategory());
            config.setSourceImg(path);
            Intent intent = new Intent(this, ConfigSettingK30Activity.class);
            if (requestCode == 17) {
                // A new config gets the current row count as its index, so the settings result is
                // appended.
                intent.putExtra(BundleKey.CONFIG_INDEX, mCustomAdapter.getItemCount());
                intent.putExtra(BundleKey.CONFIG_BEAN, config);
            }
            if (requestCode == 18) {
                // For a custom config the id, preview, JSON and name are kept so the result
                // replaces that row with the new picture; for a recommended one only the JSON is
                // carried and the result becomes a new custom config.
                if (!mCurrConfig.getRecommended()) {
                    config.setId(mCurrConfig.getId());
                    config.setPreviewImg(mCurrConfig.getPreviewImg());
                    config.setConfigJson(mCurrConfig.getConfigJson());
                    config.setConfigName(mCurrConfig.getConfigName());
                    intent.putExtra(BundleKey.CONFIG_INDEX, customSelected);
                    intent.putExtra(BundleKey.CONFIG_BEAN, config);
                } else {
                    config.setConfigJson(mCurrConfig.getConfigJson());
                    intent.putExtra(BundleKey.CONFIG_INDEX, customConfigs.size());
                    intent.putExtra(BundleKey.CONFIG_BEAN, config);
                }
            }
            startActivityForResult(intent, 33);
        }
        // Only a confirmed settings result is applied, with a missing index read as 0.
        if (requestCode == 33 && resultCode == RESULT_OK) {
            int index = data.getIntExtra(BundleKey.CONFIG_INDEX, 0);
            DeviceConfig configBean = (DeviceConfig) data.getSerializableExtra(BundleKey.CONFIG_BEAN);
            mCurrConfig = configBean;
            // An index inside the list replaces that row; any other index appends the config,
            // switches to the custom tab, clears the old selection flag and selects the new row.
            // With two custom configs and index 2, the config is added at position 2 and
            // customSelected becomes 2.
            if (index < customConfigs.size()) {
                customConfigs.set(index, configBean);
                mCustomAdapter.notifyItemChanged(index);
            } else {
                rg_tab.check(R.id.rb_custom);
                if (customConfigs.size() > 0) {
                    customConfigs.get(customSelected).setSelected(false);
                }
                customConfigs.add(configBean);
                mCustomAdapter.notifyDataSetChanged();
                mCurrConfig = configBean;
                customSelected = index;
            }
            // The preview is redrawn from the returned config whichever branch ran.
            setPreview(mCurrConfig.getSourceImg(), mCurrConfig.getPreviewImg());
        }
    }

    // Sends the next config packet once the previous write has completed
    private IDeviceObserver observer = new DeviceObserver() {
        @Override
        public void onWrite(int status, IPacket packet) {
            // Only writes of the packet types the sender produces move it on, whatever the status;
            // writes of other packet types are ignored.
            if (packet instanceof WriteClearTouch
                    || packet instanceof WriteScreenInfo
                    || packet instanceof KeySettingPacket
                    || packet instanceof MousePacket
                    || packet instanceof KeyRepeatPacket
                    || packet instanceof MacroBtnPacket
                    || packet instanceof ShootAssistPacket) {
                mPacketSender.next();
            }
        }
    };
}
