/*
 * Takes one named photo: the user enters a name, which is prefilled from the "name" extra, and the
 * camera saves its picture as a PNG named after it under ConstantFlag.SDCARD_PATH_DIR. The capture
 * is then cropped to a square of 480 by 480. When the crop succeeds, a one-entry map from the
 * trimmed name to a path built from FileUtils.SDPATH is returned to the caller with result code 2.
 * drr carries that single path from startPhotoZoom to the crop result.
 */
package com.renlerex.app.projectq.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renlerex.app.projectq.R;
import com.renlerex.app.projectq.camera.FileUtils;
import com.renlerex.app.projectq.common.CommonAPI;
import com.renlerex.app.projectq.constant.ConstantFlag;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 名称:拍照取名字
 */
public class AchievePointWorkPhotoActivity_ex extends Activity implements View.OnClickListener
{

    private Context mContext = this;
    private String name;
    private EditText mName;
    private Uri photoUri;
    private static final int TAKE_PICTURE = 1;
    private static final int CUT_PHOTO_REQUEST_CODE = 11;
    private static final String TAG = "AchievePointWorkPhotoActivity";

    /**
     * Holds at most one path; it is cleared and refilled before each crop starts.
     */
    public List<String> drr = new ArrayList<String>();

    private String path = "";
    /**
     * Passed to setResult instead of RESULT_OK, so the caller must check for 2.
     */
    private static final int RESULT_CODE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_achieve_point_work_photo);
        initializationData();
        initializationView();
    }

    private void initializationData()
    {
        Intent intent = getIntent();
        if (intent != null)
        {
            name = intent.getStringExtra("name");
        }
    }

    private void initializationView()
    {
        // 返回
        findViewById(R.id.pro_back).setOnClickListener(this);
        // 标题
        ((TextView) findViewById(R.id.pro_title)).setText(R.string.photograph);
        mName = (EditText) findViewById(R.id.name);
        mName.setText(name);
        // 拍照
        findViewById(R.id.photo).setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.pro_back:// 返回
                finish();
                overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
                break;
            case R.id.photo:// 拍照
                // The check here is untrimmed, so a name made only of spaces passes, but it trims
                // to nothing in the file name, which then becomes just ".png".
                if (mName != null && mName.getText() != null && !mName.getText().toString().equals(""))
                {
                    startPhoto();
                } else
                {
                    CommonAPI.getInstance(mContext).showToast(mContext, "请添加姓名");
                    return;
                }
                break;
            default:
                break;
        }
    }

    private void startPhoto()
    {
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = null;
        // If storage is not mounted, file stays null and pressing the button does nothing.
        if (Environment.MEDIA_MOUNTED.equals(ConstantFlag.SDCARD_STATE))
        {
            File dir = new File(ConstantFlag.SDCARD_PATH_DIR);
            if (!dir.exists())
            {
                dir.mkdirs();
            }
            // Named after the trimmed name, so taking another photo with the same name overwrites
            // the file; for example, "A1" gives SDCARD_PATH_DIR + "A1.png".
            file = new File(ConstantFlag.SDCARD_PATH_DIR + mName.getText().toString().trim() + ".png");
        }
        if (file != null)
        {
            path = file.getPath();
            Uri uri = Uri.fromFile(file);
            // Kept so the camera result can hand this file to the crop, because the result intent
            // is not read for a location.
            photoUri = uri;
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(openCameraIntent, TAKE_PICTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        CommonAPI.printLog(TAG, "requestCode = " + requestCode);
        CommonAPI.printLog(TAG, "resultCode = " + resultCode);
        switch (requestCode)
        {
            case TAKE_PICTURE:// 拍照
                if (resultCode == RESULT_OK)
                {
                    // startPhotoZoom adds the path to drr before launching the crop, which the
                    // crop's result reads at drr.get(0).
                    startPhotoZoom(photoUri);
                }
                break;
            case CUT_PHOTO_REQUEST_CODE:// 裁剪完成后返回
                if (resultCode == RESULT_OK)
                {
                    // The name is read again when the result arrives, so an edit made during the
                    // crop changes the key of the map.
                    String name = mName.getText().toString().trim();
                    String imageAddress = drr.get(0);
                    Map<String, String> map = new HashMap<String, String>();
                    map.put(name, imageAddress);
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // The cast is needed because Map is not Serializable while HashMap is.
                    bundle.putSerializable("image", (Serializable) map);
                    intent.putExtras(bundle);
                    setResult(RESULT_CODE, intent);
                    finish();
                    overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
                }
                break;

        }
    }

    private void startPhotoZoom(Uri uri)
    {
        CommonAPI.printLog(TAG, "uri = " + uri);
        try
        {
            // Makes sure the FileUtils directory exists; if this throws an IOException, the crop
            // is skipped and only the stack trace is printed.
            if (!(FileUtils.isFileExist("")))
            {
                FileUtils.createSDDir("");
            }

            String ADDRESS = mName.getText().toString().trim();
            drr.clear();
            // For example, the name "A1" stores FileUtils.SDPATH + "A1.png", which becomes the
            // value of the map returned after the crop.
            drr.add(FileUtils.SDPATH + ADDRESS + ".png");
            Uri uri1 = Uri.parse("file:///sdcard/formats/" + ADDRESS + ".png");
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            // 设置裁剪
            intent.putExtra("crop", "true");
            // aspectX aspectY 是宽高的比例
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            // outputX,outputY 是剪裁图片的宽高
            intent.putExtra("outputX", 480);
            intent.putExtra("outputY", 480);
            intent.putExtra("output", uri1);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
            intent.putExtra("noFaceDetection", false);
            // With return-data false, the crop writes its image to the output URI and does not put
            // a bitmap in the result intent.
            intent.putExtra("return-data", false);
            startActivityForResult(intent, CUT_PHOTO_REQUEST_CODE);
        } catch (IOException e)
        {
            e.printStackTrace();
        }
    }
}
