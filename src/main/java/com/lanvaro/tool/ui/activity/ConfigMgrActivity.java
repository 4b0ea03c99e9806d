/*
 * Shows two lists of keyboard configs, custom ones loaded from the app database and recommended
 * ones parsed from the bundled "recommend.json" asset, plus a preview image for the selected row
 * of whichever tab is active. Picking a gallery image, or tapping the preview, opens
 * ConfigActivity with a config and a target index, and its SaveEvent later replaces or appends a
 * custom row here. "Use" parses the selected config's JSON into ConfigSettings and hands it to
 * SendSettingsDelegate, which is advanced by successful BLE write callbacks from the subscribed
 * observer. When the delegate's completion callback runs, a WriteEvent is posted and the applied
 * config is stored in shared preferences.
 */
package com.lanvaro.tool.ui.activity;

import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RadioButton;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.lanvaro.tool.R;
import com.lanvaro.tool.app.Constants;
import com.lanvaro.tool.app.PxnApp;
import com.lanvaro.tool.constant.DeviceCons;
import com.lanvaro.tool.db.DeviceConfig;
import com.lanvaro.tool.event.SaveEvent;
import com.lanvaro.tool.event.WriteEvent;
import com.lanvaro.tool.protocol.IPacket;
import com.lanvaro.tool.service.DeviceHelper;
import com.lanvaro.tool.service.DeviceObserver;
import com.lanvaro.tool.service.IDeviceObserver;
import com.lanvaro.tool.service.SendSettingsDelegate;
import com.lanvaro.tool.tools.GsonTools;
import com.lanvaro.tool.tools.SpUtil;
import com.lanvaro.tool.tools.ToastTools;
import com.lanvaro.tool.tools.Tools;
import com.lanvaro.tool.tools.UriUtil;
import com.lanvaro.tool.ui.adapter.ConfigAdapter;
import com.lanvaro.tool.ui.adapter.RecommendAdapter;
import com.lanvaro.tool.ui.widget.ConfigDivider;
import com.lanvaro.tool.ui.widget.ConfigSettings;
import com.lanvaro.tool.ui.widget.InputDialogFragment;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import timber.log.Timber;

public class ConfigMgrActivity extends AppCompatActivity implements View.OnClickListener {

    private Context mContext;
    private RadioButton rb_custom;
    private RadioButton rb_recommend;
    private RecyclerView rv_config;
    private ImageView img_preview;

    /**
     * Chooses which adapter's selection the preview, use, change-picture and edit actions read; it
     * starts true because the custom adapter is attached first.
     */
    private boolean inCustom = true;
    private ConfigAdapter mCustomAdapter;
    private RecommendAdapter mRecommendAdapter;
    private List<DeviceConfig> mCustomConfigs;
    private List<DeviceConfig> mRecommendConfigs;

    private InputDialogFragment mInputDialog;
    /**
     * Row of mCustomConfigs being renamed; onEditClick sets it before the dialog opens, and the
     * dialog callback reads it when the name is confirmed.
     */
    private int mEditIndex;

    /**
     * Config and tab captured when "Use" is tapped, so the completion callback stores the config
     * that was actually sent.
     */
    private DeviceConfig mSentConfig;
    private boolean mSentCustom;

    private SendSettingsDelegate sendDelegate = new SendSettingsDelegate(() -> {
        // The config recorded is the one sent, whatever tab or row is selected by then.
        if (mSentCustom) {
            // Custom configs are database rows, so their id is posted and saved alongside the
            // JSON.
            Long id = mSentConfig.getId();
            String json = mSentConfig.getConfigJson();
            EventBus.getDefault().post(new WriteEvent(id, json));

            SpUtil.setParam(mContext, Constants.SP_CURRENT_CONFIG_ID, id);
            SpUtil.setParam(mContext, Constants.SP_CURRENT_CONFIG, json);
        }
        else {
            // A recommended config has no database row, so only its JSON is posted, and any saved
            // current-config id is removed so it no longer points at a different custom row.
            String json = mSentConfig.getConfigJson();
            EventBus.getDefault().post(new WriteEvent(json));

            SpUtil.remove(mContext, Constants.SP_CURRENT_CONFIG_ID);
            SpUtil.setParam(mContext, Constants.SP_CURRENT_CONFIG, json);

        }
        ToastTools.show(mContext, getString(R.string.toast_apply_complete));
    });

    /**
     * Forwards write results from DeviceHelper to the send delegate; it is attached only between
     * onResume and onStop.
     */
    private IDeviceObserver observer = new DeviceObserver() {
        @Override
        public void onWrite(int status, IPacket packet) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Only successful writes advance the delegate; any other status is ignored here.
                sendDelegate.onPacketWrite(packet, mContext);
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Tools.fixScreen(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_mgr);
        mContext = this;

        // Registered here and unregistered only in onDestroy, so a SaveEvent posted while
        // ConfigActivity is in front still reaches this activity.
        EventBus.getDefault().register(this);
        initView();
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unsubscribe in onStop, so write callbacks are not delivered while the
        // activity is hidden.
        DeviceHelper.getInstance().subscribe(observer);
    }

    @Override
    protected void onStop() {
        super.onStop();
        DeviceHelper.getInstance().unsubscribe(observer);
    }

    private void initView() {
        rb_custom = findViewById(R.id.rb_custom);
        rb_recommend = findViewById(R.id.rb_recommend);
        rv_config = findViewById(R.id.rv_config);
        img_preview = findViewById(R.id.img_preview);

        rb_custom.setOnClickListener(this);
        rb_recommend.setOnClickListener(this);
        findViewById(R.id.tv_back).setOnClickListener(this);
        findViewById(R.id.tv_add_config).setOnClickListener(this);
        findViewById(R.id.tv_change_pic).setOnClickListener(this);
        findViewById(R.id.tv_use).setOnClickListener(this);
        findViewById(R.id.img_preview).setOnClickListener(this);

        mCustomConfigs = new ArrayList<>();
        mRecommendConfigs = new ArrayList<>();

        rv_config = findViewById(R.id.rv_config);
        rv_config.setLayoutManager(new LinearLayoutManager(this));
        // The custom list is shown first, matching the initial value of inCustom.
        rv_config.setAdapter(mCustomAdapter = new ConfigAdapter(mCustomConfigs));
        rv_config.addItemDecoration(new ConfigDivider(this));
        mCustomAdapter.setCallback(new ConfigAdapter.Callback() {
            @Override
            public void onDelClick(int pos) {
                // The row is removed from the list and view first; the database delete at the end
                // uses the removed object.
                DeviceConfig remove = mCustomConfigs.remove(pos);
                mCustomAdapter.notifyItemRemoved(pos);
                // A row above the selection moves the selected row up by one.
                if (pos < mCustomAdapter.getSelectedPosition()) mCustomAdapter.setSelectedPosition(mCustomAdapter.getSelectedPosition() - 1);

                if (mCustomConfigs.size() > 0) {
                    // 自动选择一条
                    if (!mCustomAdapter.hasSelected()) mCustomAdapter.setSelectedPosition(mCustomAdapter.getItemCount() -1);
                    mCustomAdapter.notifyItemChanged(mCustomAdapter.getSelectedPosition());
                    setPreview(mCustomAdapter.getSelectedItem().getPreviewImg());
                    // SP_TOP_INDEX holds the selected custom position; loadData restores it on the
                    // next launch.
                    SpUtil.setParam(getApplicationContext() , Constants.SP_TOP_INDEX, mCustomAdapter.getSelectedPosition());
                }
                else {
                    // 删除所有时清空预览图
                    setPreview("");
                    // With no rows left the saved position is dropped, so the next launch falls
                    // back to position 0.
                    SpUtil.remove(getApplicationContext(), Constants.SP_TOP_INDEX);
                }
                PxnApp.getInstance().getDaoSession().getDeviceConfigDao().delete(remove);
            }

            @Override
            public void onEditClick(int pos) {
                mEditIndex = pos;
                showInputDialog(mCustomConfigs.get(mEditIndex).getConfigName());
            }

            @Override
            public void onItemClick(int pos) {
                // Tapping the row that is already selected does nothing, avoiding a redundant
                // refresh and preference write.
                if (mCustomAdapter.getSelectedPosition() != pos) {
                    mCustomAdapter.setSelectedPosition(pos);
                    mCustomAdapter.notifyDataSetChanged();
                    setPreview(mCustomAdapter.getSelectedItem().getPreviewImg());
                    SpUtil.setParam(getApplicationContext() , Constants.SP_TOP_INDEX, pos);
                }
            }
        });

        mRecommendAdapter = new RecommendAdapter(mRecommendConfigs);
        // The recommended selection is kept only in the adapter and is not written to preferences.
        mRecommendAdapter.setItemClickListener((itemView, pos) -> {
            mRecommendAdapter.setSelectedPosition(pos);
            mRecommendAdapter.notifyDataSetChanged();
            setPreview(mRecommendConfigs.get(pos).getPreviewImg());
        });
    }

    /**
     * The dialog is created once and reused; the isAdded check stops a second show while it is
     * already on screen, and the callback is set again on each show.
     */
    private void showInputDialog(String configAlias) {
        if (mInputDialog == null) {
            mInputDialog = InputDialogFragment.newInstance(
                    getString(R.string.dialog_input_config_name), configAlias);
        }
        if (mInputDialog.isAdded()) return;

        mInputDialog.setText(configAlias);
        mInputDialog.setDialogCallback((editText) -> {
            String name = editText.getText().toString().trim();
            // An empty or whitespace-only name shows a toast and leaves the dialog open without
            // saving.
            if (TextUtils.isEmpty(name)) {
                ToastTools.show(mContext, getString(R.string.toast_config_name_cant_null));
                return;
            }
            DeviceConfig config = mCustomConfigs.get(mEditIndex);
            config.setConfigName(name);
            mCustomConfigs.set(mEditIndex, config);
            mCustomAdapter.notifyItemChanged(mEditIndex);

            // 插入数据库
            PxnApp.getInstance().getDaoSession().getDeviceConfigDao().insertOrReplace(config);

            // The keyboard is hidden before dismissing so it does not stay up over the activity.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            mInputDialog.dismiss();
        });
        mInputDialog.show(getSupportFragmentManager(), "inputName");
    }

    private void loadData() {
        // The saved position is set before the list is filled; hasSelected is checked only after
        // addAll, with 0 as the default when nothing was saved.
        mCustomAdapter.setSelectedPosition(SpUtil.getParam(this, Constants.SP_TOP_INDEX, 0).intValue());

        List<DeviceConfig> deviceConfigs = PxnApp.getInstance().getDaoSession().getDeviceConfigDao().loadAll();
        mCustomConfigs.addAll(deviceConfigs);
        if (mCustomAdapter.hasSelected()) setPreview(mCustomAdapter.getSelectedItem().getPreviewImg());
        mCustomAdapter.notifyDataSetChanged();

        // A TypeToken is needed because Gson cannot see the element type of a generic List at
        // runtime.
        Type listType = new TypeToken<List<DeviceConfig>>(){}.getType();
        mRecommendConfigs.addAll(GsonTools.gson.fromJson(Tools.readAssetsJson("recommend.json", this), listType));
    }

    private void setPreview(String path) {
        Bitmap bitmap = null;
        if(path.startsWith("file:///android_asset/")) {
            String assetsName = path.substring(path.lastIndexOf("/") + 1);
            try (InputStream is = getAssets().open(assetsName)) {
                bitmap = BitmapFactory.decodeStream(is);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            bitmap = BitmapFactory.decodeFile(path);
        }
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_preview_default);
        }
        img_preview.setImageBitmap(bitmap);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rb_custom:
                // 切到自定义
                inCustom = true;
                rv_config.setAdapter(mCustomAdapter);
                if (mCustomAdapter.hasSelected()) {
                    setPreview(mCustomAdapter.getSelectedItem().getPreviewImg());
                }
                break;
            case R.id.rb_recommend:
                // 切到推荐
                inCustom = false;
                rv_config.setAdapter(mRecommendAdapter);
                setPreview(mRecommendAdapter.getSelectedItem().getPreviewImg());
                break;
            case R.id.tv_add_config:
                // 打开相册选择图片
                openSysAlbum(17);
                break;
            case R.id.tv_change_pic:
                // 从相册选择一张图片更换现在编辑的配置图片
                if (inCustom && !mCustomAdapter.hasSelected()) return;
                if (!inCustom && !mRecommendAdapter.hasSelected()) return;
                openSysAlbum(18);
                break;
            case R.id.tv_use:
                if (inCustom && !mCustomAdapter.hasSelected()) return;
                if (!inCustom && !mRecommendAdapter.hasSelected()) return;

                DeviceConfig deviceConfig = inCustom ? mCustomAdapter.getSelectedItem() : mRecommendAdapter.getSelectedItem();
                String json = deviceConfig.getConfigJson();
                Timber.d(json);
                // The stored JSON is parsed into ConfigSettings before sending; mSentConfig and
                // mSentCustom are set before sendSettings so the completion callback sees this
                // config.
                ConfigSettings settings = GsonTools.gson.fromJson(json, ConfigSettings.class);

                mSentConfig = deviceConfig;
                mSentCustom = inCustom;
                sendDelegate.sendSettings(settings);
                break;
            case R.id.img_preview:
                // 打开编辑界面
                if (inCustom && !mCustomAdapter.hasSelected()) return;
                if (!inCustom && !mRecommendAdapter.hasSelected()) return;
                Intent intent = new Intent(this, ConfigActivity.class);
                // The index tells ConfigActivity where the save will land: the selected position
                // edits that row, while the custom item count, one past the last row, makes
                // onSaveEvent append a new custom config.
                if (inCustom) {
                    intent.putExtra(Constants.EXTRA_CONFIG_INDEX, mCustomAdapter.getSelectedPosition());
                    intent.putExtra(Constants.EXTRA_CONFIG_BEAN, mCustomAdapter.getSelectedItem());
                }
                else {
                    intent.putExtra(Constants.EXTRA_CONFIG_INDEX, mCustomAdapter.getItemCount());
                    intent.putExtra(Constants.EXTRA_CONFIG_BEAN, mRecommendAdapter.getSelectedItem());
                }
                startActivity(intent);
                break;
            case R.id.tv_back:
                finish();
                break;
        }
    }

    private void openSysAlbum(int requestCode) {
        Intent albumIntent = new Intent(Intent.ACTION_PICK);
        albumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(albumIntent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty pick returns without opening the editor.
        if (data == null || data.getData() == null) return;

        String path = UriUtil.getRealPathFromUri(this, data.getData());
        Timber.d("Pick Picture : %s", path);
        // Every picked image starts a fresh bean with the picked path as source image, keyboard
        // category and the K30 model.
        DeviceConfig bean = new DeviceConfig();
        bean.setSourceImg(path);
        bean.setConfigCategory(DeviceCons.CATEGORY_KEYBOARD);
        bean.setDeviceModel(DeviceCons.MODEL_K30);
        if (requestCode == 17) {
            // 添加配置 添加背景图
            Intent intent = new Intent(this, ConfigActivity.class);
            // Index equal to the custom count, so saving appends. Example: 4 custom configs give
            // index 4.
            intent.putExtra(Constants.EXTRA_CONFIG_INDEX, mCustomAdapter.getItemCount());
            intent.putExtra(Constants.EXTRA_CONFIG_BEAN, bean);
            startActivity(intent);
        }
        if (requestCode == 18) {
            // 更换配置背景图
            Intent intent = new Intent(this, ConfigActivity.class);
            if (inCustom) {
                // 自定义模式更换源图片
                bean.setId(mCustomAdapter.getSelectedItem().getId());
                bean.setPreviewImg(mCustomAdapter.getSelectedItem().getPreviewImg());
                bean.setConfigJson(mCustomAdapter.getSelectedItem().getConfigJson());
                bean.setConfigName(mCustomAdapter.getSelectedItem().getConfigName());
                intent.putExtra(Constants.EXTRA_CONFIG_INDEX, mCustomAdapter.getSelectedPosition());
                intent.putExtra(Constants.EXTRA_CONFIG_BEAN, bean);
            }
            else {
                // A recommended config keeps only its JSON and gets index equal to the custom
                // count, so saving adds it as a new custom config.
                bean.setConfigJson(mRecommendAdapter.getSelectedItem().getConfigJson());
                intent.putExtra(Constants.EXTRA_CONFIG_INDEX, mCustomAdapter.getItemCount());
                intent.putExtra(Constants.EXTRA_CONFIG_BEAN, bean);
            }
            startActivity(intent);
        }
    }

    @Subscribe
    public void onSaveEvent(SaveEvent saveEvent) {
        // Index inside the list replaces that row in place; an index at or past the end is treated
        // as a new config.
        if (saveEvent.getConfigIndex() < mCustomConfigs.size()) {
            // 编辑模式
            mCustomConfigs.set(saveEvent.getConfigIndex(), saveEvent.getConfigBean());
            mCustomAdapter.notifyItemChanged(saveEvent.getConfigIndex());
        }
        else {
            // 配置模式 添加配置
            rb_custom.performClick();
            mCustomConfigs.add(saveEvent.getConfigBean());
            // Redraws the previously selected row before the selection moves to the new one.
            // Example: with 3 rows and row 1 selected, index 3 is appended, row 1 is refreshed and
            // row 3 becomes selected and is saved.
            mCustomAdapter.notifyItemChanged(mCustomAdapter.getSelectedPosition());
            mCustomAdapter.setSelectedPosition(saveEvent.getConfigIndex());
            mCustomAdapter.notifyItemInserted(saveEvent.getConfigIndex());
            SpUtil.setParam(getApplicationContext() , Constants.SP_TOP_INDEX, saveEvent.getConfigIndex());
        }
        // The preview always shows the saved config, in both the edit and add branches.
        setPreview(saveEvent.getConfigBean().getPreviewImg());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
