/*
 * Static entry points called from Unity for installing an APK, running string commands, reading
 * assets, reporting values kept by NetWorkTypeUtil, an emulator guess and background asset
 * unpacking. On the unpack path, UnpackFile or UnpackFolder compares GetFreeDisk with the needed
 * space, opens the asset streams and starts a FilePacker stored in filePacker. GetUnpackInfo polls
 * that object and drops it after its final report. Device access goes through
 * UnityPlayer.currentActivity.
 */
package com.unity3d.player;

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

import com.caltetro.unity.NetWorkTypeUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class Tool
{
    public static void installApk(String apkFullPath) {
        try {
            Uri apkUri;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            File file = new File(apkFullPath);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                String authority = UnityPlayer.currentActivity.getApplicationContext().getPackageName() + ".fileProvider";
                apkUri = FileProvider.getUriForFile(UnityPlayer.currentActivity, authority, file);

                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                apkUri = Uri.fromFile(file);
            }
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");

            // The intent is matched against installed activities, so each candidate package gets a
            // URI grant before the activity starts.
            List<ResolveInfo> resolveLists = UnityPlayer.currentActivity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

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
     * Unknown names fall through with no effect; param is used only by installApk.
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

    /**
     * Delivers cmd to the CmdJson method of the Unity object GameRoot.
     */
    public static void SendJson(String cmd)
    {
        UnityPlayer.UnitySendMessage("GameRoot","CmdJson",cmd);
    }

    /**
     * Reads until read returns -1, 1 KiB per call; on IOException the partial bytes collected are
     * returned.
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
            os.close();
            inputStream.close();
        } catch (IOException e) {
        }
        return os.toByteArray();
    }

    /**
     * Null means the asset could not be opened; the cause is only logged.
     */
    public static byte[] ReadFile( String path ){


        AssetManager assetManager = UnityPlayer.currentActivity.getAssets();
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
     * Returns NetWorkTypeUtil.CurLevel as it stands when called; nothing is measured here.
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
     * Joins the cpuinfo lines with no separators and lowercases them; any failure leaves the empty
     * string as the result.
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
     * Returns false only when the cpuinfo text contains intel or amd.
     */
    private static boolean checkIfIsPhoneCpu() {
        String cpuInfo = readCpuInfo();
        return !(cpuInfo.contains("intel") || cpuInfo.contains("amd"));
    }

    /**
     * Returns true only if a default light sensor exists; exceptions count as absent.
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

    /**
     * True as soon as one sign matches: fingerprint, model, brand with device, or product text, a
     * network operator named android, no app for the dial intent, no light sensor, or intel or amd
     * in cpuinfo.
     */
    public static boolean isEmulator() {
        Intent localIntent = new Intent();
        localIntent.setData(Uri.parse("tel:123456"));
        localIntent.setAction(Intent.ACTION_DIAL);
        PackageManager pm = UnityPlayer.currentActivity.getPackageManager();
        boolean canResolveIntent = localIntent.resolveActivity(pm) != null;

        // Terms short-circuit in order, so the sensor and cpuinfo checks run last and only if
        // needed. The generic brand term needs the device to start with generic too, as && binds
        // before ||.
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
     * Set by each unpack call, overwriting any running job's reference, and cleared by
     * GetUnpackInfo once Done is seen.
     */
    static FilePacker filePacker;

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

            // The need is 20 MiB over the available() size; for a 2 MiB asset that is 20971520 +
            // 2097152 = 23068672 bytes. A failed free-space query yields 1024, so an opened asset
            // then always returns -2.
            long need=20*1024*1024+len;
            if (freeSpace<need) {
                in.close();
                Log.e("error",String.valueOf(need));
                Log.e("error","磁盘剩余空间不足");
                return -2;
            }
            // The worker takes over the stream and closes it; the caller gets 0 as soon as the
            // thread is started.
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

    public static int UnpackFolder(String sfolder,String dfile){
        InputStream[] in=null;
        try {
            long freeSpace=GetFreeDisk();
            AssetManager mAssetManager = UnityPlayer.currentActivity.getAssets();
            // Every listed entry is opened as sfolder/name and its available() added to all,
            // before the single space check.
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


            // The worker unpacks the streams one by one, in list order, into dfile.
            filePacker=new FilePacker();
            filePacker.AllLength=all;
            filePacker.streams=in;
            filePacker.folder=dfile;
            filePacker.start();
        } catch (IOException e) {
            Log.e("error",e.getMessage());
            // Streams opened before the failure are closed, since no worker owns them; unopened
            // slots are null.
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

    public static String GetUnpackInfo()
    {

        // Reports curLength,AllLength, e.g. 0,5242880 before any byte is counted; null when no job
        // is held.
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



    /**
     * Returns the available bytes on the data directory's file system, or 1024 after any
     * Throwable.
     */
    public static long GetFreeDisk() {
        try {
            return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
        } catch (final Throwable error) {
            Log.e("error",error.getLocalizedMessage());
            return 1024;
        }
    }
}
