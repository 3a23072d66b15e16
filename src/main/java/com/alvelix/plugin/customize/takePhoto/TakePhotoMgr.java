/*
 * Lets a caller get an image from the camera or the gallery, cropped to a 1:1 ratio and saved as a
 * JPEG at a path the caller chooses, and reports the outcome through EventSystem. takePhoto or
 * choicePicFromAlbum checks the target folder, records which PluginCode to answer with and where
 * the result goes, then starts an activity on PluginMgr. onActivityResult must receive those
 * results: it hands the image to startPhotoZoom for cropping and, after the crop, compresses the
 * file and sends its path. pluginCode and mCropFile are shared between these calls, so a new
 * request overwrites those of one still in progress; most failures send an empty string.
 */
package com.alvelix.plugin.customize.takePhoto;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.alvelix.plugin.PluginCode;
import com.alvelix.plugin.PluginMgr;
import com.alvelix.plugin.context.DexApplication;
import com.alvelix.plugin.system.EventSystem;
import com.alvelix.plugin.utility.ShareFileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class TakePhotoMgr {
    static private TakePhotoMgr instance;

    /**
     * Field initializers read DexApplication.instance, so the first call must come after that is
     * set.
     */
    static public TakePhotoMgr getInstance()
    {
        if ( instance == null )
        {
            instance = new TakePhotoMgr();
        }

        return instance;
    }
    //相册requestCode
    static final int REQUEST_ALBUM  = 102;
    //相机 requestCode
    static final int CAMERA_REQUEST_CODE = 101;
    /**
     * These request codes tell camera, gallery and crop results apart in onActivityResult.
     */
    static final int REQUEST_CODE_CAPTURE_CROP = 103;

    //获取包名
    String packageName = DexApplication.instance.getPackageName();
    // 图片的存储路径
    String path = Environment.getExternalStorageDirectory() + "/Android/data/" + packageName;
    //照相的原文件
    File mCameraFile = new File(path,"IMAGE_FILE_NAME.jpg");
    //剪切后图片文件
    File mCropFile = new File(path,"PHOTO_FILE_NAME.jpg");
    /**
     * The event code to answer with; it stays -1 until takePhoto or choicePicFromAlbum sets it,
     * and a crop result arriving while it is still -1 is ignored.
     */
    private int pluginCode =-1;
    //监听返回的结果
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera and gallery results feed into a crop step, and only the crop result or the
        // fallback in startPhotoZoom sends a file path. Cancelling any step sends an empty string,
        // and other result codes send nothing.
        switch (requestCode) {
            //相机返回的数据
            case CAMERA_REQUEST_CODE:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // From Android 7.0 the camera file is shared as a content Uri through
                            // FileProvider, whose authority must equal the package name plus
                            // ".fileprovider" as declared for the app; older versions use a plain
                            // file Uri.
                            Uri inputUri = FileProvider.getUriForFile(PluginMgr.getInstance(), packageName +".fileprovider",mCameraFile);//通过FileProvider创建一个content类型的Uri
                            try {//设置保存参数到文件中
                                startPhotoZoom(inputUri);
                            }catch (Exception e){
                                EventSystem.getInstance().onReceiveEvent(pluginCode, "");
                            }
                        } else {
                            Uri inputUri = Uri.fromFile(mCameraFile);
                            try {//设置保存参数到文件中
                                startPhotoZoom(inputUri);
                            }catch (Exception e){
                                EventSystem.getInstance().onReceiveEvent(pluginCode, "");
                            }
                        }
                        break;
                    case Activity.RESULT_CANCELED:
                        EventSystem.getInstance().onReceiveEvent(pluginCode, "");
                        break;
                    default:
                        break;
                }
                break;

            case REQUEST_ALBUM:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // The picker returns the chosen image's Uri in data.
                        Uri albumUri = data.getData();
                        try {
                            startPhotoZoom(albumUri);
                        }catch (Exception e){
                            EventSystem.getInstance().onReceiveEvent(pluginCode, "");
                        }
                        break;
                    case Activity.RESULT_CANCELED:
                        EventSystem.getInstance().onReceiveEvent(pluginCode, "");
                        break;
                    default:
                        break;
                }
                break;
            //裁剪后返回的数据
            case REQUEST_CODE_CAPTURE_CROP:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        if (pluginCode != -1){
                            try {
                                // The crop wrote to mCropFile, which is decoded, recompressed over
                                // the same file and sent as an absolute path. A missing or
                                // unreadable file makes decodeFile return null, so the compress
                                // call throws and the catch sends an empty string.
                                Bitmap bitmap = BitmapFactory.decodeFile(mCropFile.getAbsolutePath());
                                qualityCompress(bitmap, mCropFile);
                                EventSystem.getInstance().onReceiveEvent(pluginCode, mCropFile.getAbsolutePath());
                                Log.d("TTTTTTTTTTTTTT", " ========= mCropFile " + mCropFile.getAbsolutePath() + "  " + mCropFile.exists());
                            }catch (Exception e){
                                EventSystem.getInstance().onReceiveEvent(pluginCode, "");
                            }
                        }
                        break;
                    case Activity.RESULT_CANCELED:
                        EventSystem.getInstance().onReceiveEvent(pluginCode, "");
                        break;
                    default:
                        break;
                }
                break;
        }

    }

    //手机拍照
    public void takePhoto(String path,String fileName) {
        //参数都不能为空，且合法

        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(fileName)) {
            // Without both a folder and a file name there is nowhere to put the crop result, so
            // the request is refused at once.
            ShareFileUtils.showToast(PluginMgr.getInstance(), "保存路径没传");
            EventSystem.getInstance().onReceiveEvent(PluginCode.UT_TAKE_PHOTO, "");
            return;
        } else {
            // Creates the folder when it is missing; if mkdirs fails the request aborts with a
            // toast and an empty event.
            File file = new File(path);
            if (!file.exists()) {
                if (!file.mkdirs()) {
                    ShareFileUtils.showToast(PluginMgr.getInstance(), "路径格式有错");
                    EventSystem.getInstance().onReceiveEvent(PluginCode.UT_TAKE_PHOTO, "");
                    return;
                }
            }
        }

        // State is set only after validation, so a refused call leaves the pluginCode and
        // mCropFile of the previous request untouched.
        pluginCode = PluginCode.UT_TAKE_PHOTO;
        // The path parameter hides the field of the same name here, so the camera still writes its
        // raw photo to mCameraFile under the field path, and only the cropped result lands in
        // path/fileName.
        mCropFile = new File(path,fileName);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri photoURI = FileProvider.getUriForFile(PluginMgr.getInstance(), packageName +".fileprovider", mCameraFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            // Grant flags let the camera app write through the FileProvider Uri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            Uri photoURI = Uri.fromFile(mCameraFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        }

        if(PluginMgr.getInstance()!=null){
            PluginMgr.getInstance().startActivityForResult(intent, CAMERA_REQUEST_CODE);
        }else{
            EventSystem.getInstance().onReceiveEvent(pluginCode, "");
        }
    }

    //从相册中选择图片
    public void choicePicFromAlbum(String path,String fileName) {
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(fileName)) {
            ShareFileUtils.showToast(PluginMgr.getInstance(), "保存路径没传");
            EventSystem.getInstance().onReceiveEvent(PluginCode.UT_OPEN_PHOTO_ALBUM, "");
            return;
        } else {
            File file = new File(path);
            if (!file.exists()) {
                if (!file.mkdirs()) {
                    ShareFileUtils.showToast(PluginMgr.getInstance(), "路径格式有错");
                    EventSystem.getInstance().onReceiveEvent(PluginCode.UT_OPEN_PHOTO_ALBUM, "");
                    return;
                }
            }
        }
        // Same validation and state setup as takePhoto, but the crop source is the gallery image,
        // so mCameraFile is not used.
        pluginCode = PluginCode.UT_OPEN_PHOTO_ALBUM;
        mCropFile = new File(path,fileName);

        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

        if(PluginMgr.getInstance()!=null){
            PluginMgr.getInstance().startActivityForResult(intent, REQUEST_ALBUM);
        }else{
            EventSystem.getInstance().onReceiveEvent(pluginCode, "");
        }
    }

    //裁剪图片
    private void startPhotoZoom(Uri uri) {
        // A null Uri is only logged, and no event is sent.
        if (uri == null) {
            Log.e("error", "The uri is not exist.");
            return;
        }

        Intent intent = new Intent("com.android.camera.action.CROP");

        // Every app that can handle the crop action gets read and write access to the source Uri,
        // which may be a FileProvider content Uri private to this app.
        List<ResolveInfo> intentActivities = PluginMgr.getInstance().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : intentActivities) {
            String packageName = resolveInfo.activityInfo.packageName;
            PluginMgr.getInstance().grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        //输出路径设置，Android版本>=7.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            // Both branches set the same data and output, so the output is always a file Uri for
            // mCropFile.
            Uri outUri = Uri.fromFile(mCropFile);
            intent.setDataAndType(uri, "image/*");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }else{
            intent.setDataAndType(uri, "image/*");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCropFile));
        }

        // Requests a 1:1 crop written to the output Uri rather than returned inside the result
        // Intent.
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("noFaceDetection", false);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

        // When no crop app is installed, the image is read directly, compressed and reported
        // without cropping. Exceptions from this step reach the try blocks in onActivityResult,
        // which send an empty string.
        if (intent.resolveActivity(PluginMgr.getInstance().getPackageManager()) != null) {
            PluginMgr.getInstance().startActivityForResult(intent, REQUEST_CODE_CAPTURE_CROP);
        } else {
            Bitmap bitmap = getBitmapFromUri(PluginMgr.getInstance(),uri);
            qualityCompress(bitmap, mCropFile);
            EventSystem.getInstance().onReceiveEvent(pluginCode, mCropFile.getAbsolutePath());
        }
    }
    /**
     * Opens the Uri read-only through the content resolver and decodes it, returning null when the
     * Uri cannot be opened or closing fails; decodeFileDescriptor itself may also return null for
     * data that is not an image.
     */
    private Bitmap getBitmapFromUri(Context context, Uri uri){
        try {
            ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r");
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            Bitmap image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
            parcelFileDescriptor.close();
            return image;
        }catch (FileNotFoundException e){
            e.printStackTrace();
            return null;
        }catch (IOException e){
            e.printStackTrace();
            return null;
        }
    }

    //图片压缩，质量与大小都压缩
    public static void qualityCompress (Bitmap bitmap,File mCropFile) {
        // Only images with a side of 2048 pixels or more are scaled: 4000x3000 becomes 2048x1536,
        // while 1920x1080 keeps its size.
        Bitmap decodeSampledBitmap = bitmap.getWidth() >= 2048 || bitmap.getHeight() >= 2048 ? sizeCompress(bitmap, 2048) : bitmap;

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        // Quality 20 trades detail for file size; the whole JPEG is built in memory and then
        // written over any existing file at mCropFile.
        decodeSampledBitmap.compress(Bitmap.CompressFormat.JPEG, 20, bytes);
        try (FileOutputStream fos = new FileOutputStream(mCropFile)) {
            fos.write(bytes.toByteArray());
            fos.flush();
        }catch (Exception e) {
            e.printStackTrace();
            // Write failures are rethrown unchecked, so the caller's catch block reports failure
            // instead of sending a path.
            throw new RuntimeException(e);
        }
    }
    //大小压缩
    public static Bitmap sizeCompress(Bitmap bitmap, int maxNum) {
        // Fits the longer side to maxNum and scales the other side in integer math to keep the
        // ratio: 3000x5000 with 2048 gives 1228x2048.
        int oWidth = bitmap.getWidth();
        int oHeight = bitmap.getHeight();
        int width, height;

        if (oWidth > oHeight) {
            width = maxNum;
            height = maxNum * oHeight / oWidth;
        } else if (oHeight > oWidth) {
            height = maxNum;
            width = maxNum * oWidth / oHeight;
        } else {
            width = height = maxNum;
        }

        // A very thin image can round its short side down to 0, as 5000x2 gives 2048x0, and in
        // that case the original bitmap is returned unchanged.
        if (width > 0 && height > 0) {
            Bitmap scaledBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(scaledBitmap);
            Rect rect = new Rect(0, 0, width, height);

            // Drawing the whole source into the target rectangle stretches it to width by height,
            // with a null Paint.
            canvas.drawBitmap(bitmap, null, rect, null);

            return scaledBitmap;
        }
        return bitmap;
    }

}
