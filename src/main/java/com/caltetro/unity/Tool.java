/*
 * Static helpers called from Unity that start an APK install, dispatch string commands, read
 * assets into memory, pass on network values held in NetWorkTypeUtil, guess whether the device is
 * an emulator, and unpack packed assets in the background. UnpackFile and UnpackFolder check free
 * space, open the asset streams, hand them to a new FilePacker kept in the static filePacker field
 * and start it. GetUnpackInfo is then polled until it returns the final count and clears that
 * field. Methods that touch the device reach it through UnityPlayer.currentActivity.
 */
package com.caltetro.unity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

/**
 * 拓展工具类
 */
public class Tool
{
    /**
     * Starts the system installer with an ACTION_VIEW intent of the package-archive type in a new
     * task. Any exception, such as getUriForFile rejecting a path the FileProvider does not cover,
     * is only printed.
     */
    public static void installApk(String apkFullPath) {
        try {
            Uri apkUri;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            File file = new File(apkFullPath);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //版本在7.0以上是不能直接通过uri访问的
                // For package name p the authority is p.fileProvider, which must equal the
                // authority of a declared FileProvider or getUriForFile throws.
                String authority = UnityPlayer.currentActivity.getApplicationContext().getPackageName() + ".fileProvider"; // 包名.fileProvider
                apkUri = FileProvider.getUriForFile(UnityPlayer.currentActivity, authority, file);
                // 添加这一句表示对目标应用临时授权该Uri所代表的文件
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                apkUri = Uri.fromFile(file);
            }
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");

            // Every activity that can take the intent is granted read and write access, so
            // whichever installer the system picks can open the URI.
            List<ResolveInfo> resolveLists = UnityPlayer.currentActivity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            // 然后全部授权
            for (ResolveInfo resolveInfo : resolveLists) {
                String packageName = resolveInfo.activityInfo.packageName;
                UnityPlayer.currentActivity.grantUriPermission(packageName, apkUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            UnityPlayer.currentActivity.startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * listeningSignal ignores param, and installApk takes it as the APK path. Other names do
     * nothing, and a null cmd throws NullPointerException in the string switch.
     */
    public static void CmdString(String cmd,String param)
    {
        switch (cmd) {
            case "listeningSignal":
                NetWorkTypeUtil.ListeningSignal();
            break;

            case "installApk":
                installApk(param);
                break;
        }
    }


    public static void CmdJson(String cmd,String param)
    {
        switch (cmd) {
        }
    }

    public static void SendJson(String cmd)
    {
        UnityPlayer.UnitySendMessage("GameRoot","CmdJson",cmd);
    }

    /**
     * Copies the stream in 1 KiB chunks and closes it; an IOException stops the copy and the bytes
     * gathered so far are returned.
     */
    private static byte[] Readtextbytes( InputStream inputStream )
    {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int len = 0;
        try {
            while((len = inputStream.read(buf)) != -1)
            {
                os.write(buf, 0, len);
            }
            // 关闭流
            os.close();
            inputStream.close();
        } catch (IOException e) {
        }
        return os.toByteArray();
    }

    /**
     * Returns the whole asset at path, or null when it cannot be opened.
     */
    public static byte[] ReadFile( String path ){

        // 获得assets资源管理器
        AssetManager assetManager = UnityPlayer.currentActivity.getAssets();
        //使用IO流读取文件内容
        InputStream in = null;
        try {
            in = assetManager.open(path);
        } catch (IOException e) {
            Log.e("error",e.getMessage());
        }
        if( in==null )
            return null;
        return Readtextbytes(in);
    }


    /**
     * Reads the value NetWorkTypeUtil holds at call time; nothing is measured here.
     */
    public static int GetSignalStrenth(){
        return NetWorkTypeUtil.CurLevel;
    }

    public static int GetCellType(){
        return NetWorkTypeUtil.CellularType;
    }

    public static String GetWifiInfo(){
        return NetWorkTypeUtil.GetWifiInfo();
    }


    /**
     * Gives the output of cat /proc/cpuinfo, lowercased with lines joined without separators, or
     * an empty string when starting or reading fails.
     */
    private static String readCpuInfo() {
        String result = "";
        Process process = null;
        try {
            String[] args = {"/system/bin/cat", "/proc/cpuinfo"};
            ProcessBuilder cmd = new ProcessBuilder(args);

            process = cmd.start();
            StringBuffer sb = new StringBuffer();
            String readLine = "";
            BufferedReader responseReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            while ((readLine = responseReader.readLine()) != null) {
                sb.append(readLine);
            }
            responseReader.close();
            result = sb.toString().toLowerCase();
        } catch (Exception e) {
        } finally {
            // Ends the child and closes its pipes, also when reading them failed.
            if (process != null) {
                process.destroy();
            }
        }
        return result;
    }

    /**
     * An empty cpuinfo string contains neither word, so a failed read counts as a phone CPU.
     */
    private static boolean checkIfIsPhoneCpu() {
        String cpuInfo = readCpuInfo();
        return !(cpuInfo.contains("intel") || cpuInfo.contains("amd"));
    }

    /**
     * Any exception, for example from a null service, counts as no light sensor.
     */
    private static boolean hasLightSensorManager() {
        try {
            SensorManager mSensorManager = (SensorManager) UnityPlayer.currentActivity.getSystemService(Context.SENSOR_SERVICE);
            if (mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT) == null) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isEmulator() {
        Intent localIntent = new Intent();
        localIntent.setData(Uri.parse("tel:123456"));
        localIntent.setAction(Intent.ACTION_DIAL);
        PackageManager pm = UnityPlayer.currentActivity.getPackageManager();
        boolean canResolveIntent = localIntent.resolveActivity(pm) != null;

        // Evaluation stops at the first true term, so the sensor query and the cpuinfo child
        // process run only when all earlier tests fail. && binds tighter than ||, so brand and
        // device must both start with generic. No app for the dial intent also makes the result
        // true.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.toLowerCase().contains("vbox")
                || Build.FINGERPRINT.toLowerCase().contains("test-keys")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")
                || "google_sdk".equals(Build.PRODUCT)
                || ((TelephonyManager) UnityPlayer.currentActivity.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName().toLowerCase().equals("android")
                || canResolveIntent == false

                || hasLightSensorManager() == false
               || checkIfIsPhoneCpu() == false
                ;
    }

    /**
     * Holds the latest unpack job; a new UnpackFile or UnpackFolder call replaces it without
     * stopping the earlier thread.
     */
    static FilePacker filePacker;
    /**
     * 返回-1无此文件，-2硬盘剩余空间不足，-3文件读取异常
     */
    public static int UnpackFile(String sfile,String dfile)
    {
        InputStream in ;
        try {
            long freeSpace=GetFreeDisk();
            AssetManager assetManager = UnityPlayer.currentActivity.getAssets();
            in = assetManager.open(sfile);
            if( in==null )
                return -1;
            int len=in.available();

            // Asks for 20 MiB of headroom plus the size available() reports: a 5 MiB asset needs
            // 20971520 + 5242880 = 26214400 free bytes. Since GetFreeDisk falls back to 1024, a
            // failed query gives -2 once the asset has opened.
            long need=20*1024*1024+len;
            if (freeSpace<need) {
                in.close();
                Log.e("error",String.valueOf(need));
                Log.e("error","磁盘剩余空间不足");
                return -2;
            }
            // The FilePacker thread now owns the stream and closes it; 0 is returned before any
            // byte is written.
            filePacker=new FilePacker();
            filePacker.AllLength=len;
            filePacker.inputStream=in;
            filePacker.folder=dfile;
            filePacker.start();
        } catch (IOException e) {
            Log.e("error",e.getMessage());
            return -3;
        }
        return 0;
    }

    /**
     * 返回-1无此文件，-2硬盘剩余空间不足，-3文件读取异常
     */
    public static int UnpackFolder(String sfolder,String dfile){
        InputStream[] in=null;
        try {
            long freeSpace=GetFreeDisk();
            AssetManager mAssetManager = UnityPlayer.currentActivity.getAssets();
            // all sums available() over the entries: 3 MiB and 1 MiB give 4194304, so 25165824
            // free bytes are needed. An empty list starts a job that finishes at once.
            String[] fs=mAssetManager.list(sfolder);
            in=new InputStream[fs.length];
            int all=0;
            for (int i = 0; i < fs.length; i++) {
                in[i] = mAssetManager.open(sfolder + "/" + fs[i]);
                all +=in[i].available();
            }
            long need=20*1024*1024+all;
            if (freeSpace<need) {
                for (int i = 0; i < in.length; i++) {
                    in[i].close();
                }
                Log.e("error",String.valueOf(need));
                Log.e("error","磁盘剩余空间不足");
                return -2;
            }


            filePacker=new FilePacker();
            filePacker.AllLength=all;
            filePacker.streams=in;
            filePacker.folder=dfile;
            filePacker.start();
        } catch (IOException e) {
            // No worker owns the streams yet, so those opened before the failure are closed here;
            // slots not reached are null and skipped.
            Log.e("error",e.getMessage());
            if (in!=null){
                for (int i=0;i<in.length;i++){
                    if (in[i]!=null){
                        try {
                            in[i].close();
                        }catch (IOException exception){
                        }
                    }
                }
            }
            return -3;
        }
        return 0;
    }

    /**
     * 返回当前解压进度
     */
    public static String GetUnpackInfo()
    {

        // The result is curLength,AllLength, e.g. 1048576,5242880 after 1 MiB of a 5 MiB job.
        // After the final report, calls return null until a new unpack starts.
        if(filePacker!=null)
        {

            // Done is read first: once it is true, curLength is final, so the last answer is whole.
            boolean done = filePacker.Done;
            String ret= String.valueOf(filePacker.curLength) +","+ String.valueOf(filePacker.AllLength);
            if (done)
            {
                filePacker = null;
            }
            return ret;
        }

        return null;
    }



    // 获得可用存储空间
    public static long GetFreeDisk() {
        // On any Throwable, 1024 is returned in place of the data directory's available byte
        // count.
        try {
            return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
        } catch (final Throwable error) {
            Log.e("error",error.getLocalizedMessage());
            return 1024;
        }
    }
}
