/*
 * Copies a picture or video into the device's shared media storage so the gallery can see it, and
 * reports back to the Unity side. Each method fetches the Unity activity, returns at once if it is
 * null, and otherwise does all its work inside a runnable posted to the UI thread. The plain
 * variants write to a file path under external storage, while the _Q variants insert a MediaStore
 * entry and write through the content resolver. A media scanner broadcast follows the write, and a
 * toast is shown only when the save succeeded and showStr is non-empty. Only the two PNG methods
 * report their outcome to Unity, as "true" or "false" via "OnSavePngToPhoto".
 */
package com.garrero.libbase;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.unity3d.player.AndroidToUnity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class XGarreRoMediaUtil {
    /**
     * The PNG is decoded and re-encoded, not copied byte for byte. destPath is joined to the
     * external storage root with no separator, so it needs a leading slash: "/Pictures/a.png"
     * gives "<root>/Pictures/a.png".
     */
    public static void SaveGarreRoPngToPhoto(String srcPath, String destPath, String showStr){
        final Activity activity = AndroidToUnity.GetActivity();
        if (activity == null)
            return;
        // Decoding and file I/O run on the UI thread after this method has already returned, so
        // callers learn the outcome only through the Unity message.
        activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                // 源
                Bitmap srcBmp = null;
                boolean result = false;
                FileOutputStream fos = null;
                try{
                    // If decodeFile cannot decode the file, it yields null. The check below then
                    // throws before the destination is created, the catch handles it, and result
                    // stays false.
                    srcBmp = BitmapFactory.decodeFile(srcPath);
                    if( srcBmp == null )
                        throw new IllegalArgumentException("decode failed");
                    File destFilePath = new File( Environment.getExternalStorageDirectory() +  destPath);
                    // The mkdirs result is not checked; if the folder cannot be made, the
                    // FileOutputStream constructor throws and the catch leaves result false.
                    File parentFile = new File(destFilePath.getParent());
                    if( !parentFile.exists() )
                        parentFile.mkdirs() ;
                    fos = new FileOutputStream(destFilePath) ;
                    // PNG is lossless, so Android ignores the quality argument of 100 for this
                    // format.
                    srcBmp.compress(Bitmap.CompressFormat.PNG, 100, fos) ;
                    fos.flush(); // 强制写入
                    result = true;
                }catch( Exception e ){
                    e.printStackTrace();
                }
                finally{
                    // A failed close sets result back to false even after a successful compress,
                    // because buffered bytes may not have reached the file.
                    try {
                        if( fos != null )
                            fos.close();
                    }catch(Exception e){
                        e.printStackTrace() ;
                        result = false;
                    }
                }

                if( srcBmp != null )
                    srcBmp.recycle(); // 回收源位图
                Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                scanIntent.setData(Uri.parse("file://" + Environment.getExternalStorageDirectory() + destPath));
                activity.sendBroadcast(scanIntent);
                if(result && showStr != null && !showStr.isEmpty() )
                    Toast.makeText(activity, showStr, Toast.LENGTH_SHORT).show();
                // Unity receives the boolean as the string "true" or "false".
                AndroidToUnity.SendMessageToUnity("OnSavePngToPhoto",String.valueOf(result));
            }
        });
    }

    /**
     * Only the last path segment of destPath is used, as the display name: "/DCIM/shot.png" gives
     * "shot.png", and "shot.png" with no slash is kept whole. No folder is set, so MediaStore
     * chooses where the entry lives.
     */
    public static void SaveGarreRoPngToPhoto_Q(String srcPath, String destPath, String showStr){
        final Activity activity = AndroidToUnity.GetActivity();
        if (activity == null)
            return;
        activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                ContentValues photoCV = new ContentValues();
                int slashPos = destPath.lastIndexOf("/");
                String displayName = slashPos >= 0 ? destPath.substring(slashPos + 1) : destPath;
                photoCV.put(MediaStore.Images.Media.DISPLAY_NAME, displayName);
                photoCV.put(MediaStore.Images.Media.MIME_TYPE, "image/png");

                Bitmap srcBmp = null;
                boolean result = false;
                OutputStream os = null;
                try{
                    srcBmp = BitmapFactory.decodeFile(srcPath);
                    if( srcBmp == null )
                        throw new IllegalArgumentException("decode failed");
                    // The MediaStore row is created before any bytes are written, and the write
                    // goes through the stream that the resolver returns for it.
                    Uri writeUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photoCV);
                    os = activity.getContentResolver().openOutputStream(writeUri);
                    srcBmp.compress(Bitmap.CompressFormat.PNG, 100, os);

                    // Unlike the file-path variant, the scan broadcast sits inside the try, so it
                    // is sent only when nothing before it threw.
                    Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    scanIntent.setData(writeUri);
                    activity.sendBroadcast(scanIntent);
                    result = true;
                }catch( Exception e ){
                    e.printStackTrace();
                }
                finally{
                    try {
                        if( os != null )
                            os.close();
                    }catch(Exception e){
                        e.printStackTrace() ;
                        result = false;
                    }
                }

                if( srcBmp != null )
                    srcBmp.recycle(); // 回收源位图
                if(result && showStr != null && !showStr.isEmpty() )
                    Toast.makeText(activity, showStr, Toast.LENGTH_SHORT).show();
                AndroidToUnity.SendMessageToUnity("OnSavePngToPhoto",String.valueOf(result));
            }
        });
    }

    /**
     * Copies the source bytes unchanged into the public DCIM directory. For example, destPath
     * "/Camera/v.mp4" becomes "<DCIM>/Camera/v.mp4". This variant gives feedback only through the
     * toast.
     */
    public static void SaveGarreRoVideoFile(String srcPath, String destPath, String showStr){
        final Activity activity = AndroidToUnity.GetActivity();
        if (activity == null)
            return;
        activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                // This return and the source checks below leave the runnable before the broadcast
                // and toast, so a bad argument produces no feedback at all.
                if( srcPath == null || srcPath.isEmpty() || destPath == null || destPath.isEmpty() )
                    return;
                String SDRoot = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString();
                if( SDRoot == null || SDRoot.isEmpty() )
                    return;
                File fSrc = new File(srcPath);
                File fDest = new File(SDRoot + destPath);
                boolean result = false;
                FileOutputStream fos = null;
                FileInputStream fis = null;
                try{
                    // Returning here is harmless because no stream has been opened yet.
                    if( !fSrc.exists() )
                        return;
                    if( !fSrc.isFile() )
                        return;
                    if( !fSrc.canRead() )
                        return;
                    if( fDest.exists() )
                        fDest.delete();
                    File parentFile = new File(fDest.getParent());
                    if( !parentFile.exists() )
                        parentFile.mkdirs();

                    fis = new FileInputStream(srcPath);
                    fos = new FileOutputStream(fDest);
                    //todo 缓冲区大小需要再考虑
                    byte[] data = new byte[1024];
                    while(true) {
                        int i = fis.read(data);
                        if (i == -1)
                            break;
                        fos.write(data, 0, i);
                    }
                    fos.flush();
                    // The input is closed again below; closing an already closed stream has no
                    // effect.
                    fis.close();
                    result = true;
                }catch( Exception e ){
                    e.printStackTrace();
                }
                try {
                    if( fis != null )
                        fis.close();
                }catch(Exception e){
                    e.printStackTrace() ;
                }
                try {
                    if( fos != null )
                        fos.close();
                    // The partial copy is deleted only after fos is closed, so the file handle is
                    // released first.
                    if (!result && fDest.exists())//写入失败，删除不完整文件
                        fDest.delete();
                }catch(Exception e){
                    e.printStackTrace() ;
                    result = false;
                }

                Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                // The scan request names the DCIM root folder rather than the copied file.
                scanIntent.setData(Uri.parse("file://" + SDRoot));
                activity.sendBroadcast(scanIntent);
                if(result && showStr != null && !showStr.isEmpty() )
                    Toast.makeText(activity, showStr, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * A MediaStore version of the video copy. It takes the display name from the last segment of
     * destPath, sets the type to video/mp4, and streams the bytes unchanged.
     */
    public static void SaveGarreRoVideoFile_Q(String srcPath, String destPath, String showStr) {
        final Activity activity = AndroidToUnity.GetActivity();
        if (activity == null)
            return;
        activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                ContentValues photoCV = new ContentValues();
                int slashPos = destPath.lastIndexOf("/");
                String displayName = slashPos >= 0 ? destPath.substring(slashPos + 1) : destPath;
                photoCV.put(MediaStore.Images.Media.DISPLAY_NAME, displayName);
                photoCV.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");

                boolean result = false;
                OutputStream os = null;
                InputStream is = null;
                try{
                    // These checks return before insert, so a missing or unreadable source creates
                    // no MediaStore entry.
                    File fSrc = new File(srcPath);
                    if( !fSrc.exists() )
                        return;
                    if( !fSrc.isFile() )
                        return;
                    if( !fSrc.canRead() )
                        return;
                    Uri writeUri = activity.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, photoCV);
                    os = activity.getContentResolver().openOutputStream(writeUri);
                    is = new FileInputStream(srcPath);
                    byte[] data = new byte[1024];
                    while(true) {
                        int i = is.read(data);
                        if (i == -1)
                            break;
                        os.write(data, 0, i);
                    }
                    os.flush();

                    Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    scanIntent.setData(writeUri);
                    activity.sendBroadcast(scanIntent);
                    result = true;
                }catch( Exception e ){
                    e.printStackTrace();
                }
                finally{
                    // The input is closed before the output. Only a failure to close the output
                    // turns result back to false.
                    try {
                        if( is != null )
                            is.close();
                    }catch(Exception e){
                        e.printStackTrace() ;
                    }
                    try {
                        if( os != null )
                            os.close();
                    }catch(Exception e){
                        e.printStackTrace() ;
                        result = false;
                    }
                }

                // This variant reports only through the toast and sends nothing to Unity.
                if(result && showStr != null && !showStr.isEmpty() )
                    Toast.makeText(activity, showStr, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
