/*
 * Background thread that unpacks concatenated records into files under folder. Each record is a
 * 4-byte little-endian name length, a UTF-8 relative name, a 4-byte little-endian size and that
 * many data bytes. run takes streams when set, else inputStream, and unpacks them in order, adding
 * every header and data byte to curLength. Done turns true after the last stream, and pollers read
 * both volatile fields while the thread runs. The fields must be set before start.
 */
package com.unity3d.player;

import android.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FilePacker extends Thread {
    public InputStream inputStream;
    public volatile boolean Done=false;
    public String folder;
    public InputStream[] streams;
    public volatile int curLength;
    public int AllLength;

    public static void checkOrCreateFolder(String path,String name,boolean ignoreLastFolder)
    {
        // Creates each missing directory along name below path. With ignoreLastFolder the final
        // piece is taken as a file name, so a/b/c.bin under root makes root/a and root/a/b.
        String[] pieces=name.split("\\/");
        int count=pieces.length;
        if(ignoreLastFolder)
            count-=1;
        for (int j=0;j<count;j++) {
            path += "/"+pieces[j];
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
    }

    /**
     * Reads little-endian: bytes 0x10, 0x01, 0, 0 give 0x0110 = 272.
     */
    public static int bytesToInt(byte[] src) {
        return (src[0] & 0xFF)
                | ((src[1] & 0xFF)<<8)
                | ((src[2] & 0xFF)<<16)
                | ((src[3] & 0xFF)<<24);
    }

    public static int bytesToInt(byte[] src,int offset) {
        return (src[offset] & 0xFF)
                | ((src[offset+1] & 0xFF)<<8)
                | ((src[offset+2] & 0xFF)<<16)
                | ((src[offset+3] & 0xFF)<<24);
    }

    /**
     * Data is copied through one reused 2 MiB buffer, allocated on the first UnPack.
     */
    int blockSize = 2048*1024;
    byte[] buffer;

    public void UnPack(InputStream in, String path){
        if (buffer==null)
            buffer=new byte[blockSize];
        String filePath=null;
        FileOutputStream out = null;
        DataInputStream data = new DataInputStream(in);
        try {
            // Records are read until the stream ends, as available() may report less than is
            // left; reads and skips are completed in full, since a stream may give fewer bytes.
            while (data.read(buffer, 0, 1) > 0) {
                // The first byte was read by the loop test, so three more complete the name
                // length.
                data.readFully(buffer, 1, 3);
                int nameLength = bytesToInt(buffer);
                curLength +=4;
                byte[] nameBytes = new byte[nameLength];
                data.readFully(nameBytes, 0, nameLength);
                String name = new String(nameBytes, "UTF-8");
                curLength +=nameLength;
                // 获取本次循环文件的长度
                data.readFully(buffer, 0, 4);
                int size = bytesToInt(buffer);
                curLength +=4;
                if (size>0){
                    checkOrCreateFolder(path,name,true);
                    filePath = path + "/" + name;
                    File file = new File(filePath);
                    // A file already present with the same length is taken as done and its data
                    // skipped; a file of any other size is deleted and rewritten.
                    if (file.exists()){
                        if(size==(int) file.length()){
                            data.skipBytes(size);
                            curLength +=size;
                            continue;
                        }
                        file.delete();
                    }
                    out = new FileOutputStream(filePath);
                    // A 5 MiB entry is copied as 2 full blocks of 2097152 bytes plus a tail of
                    // 1048576.
                    int blockCount=size/blockSize;
                    int tail=size%blockSize;
                    for (int l = 0; l < blockCount; l++) {
                        data.readFully(buffer, 0, blockSize);
                        out.write(buffer, 0, blockSize);
                    }
                    if (tail>0){
                        data.readFully(buffer, 0, tail);
                        out.write(buffer, 0, tail);
                    }
                    out.flush();
                    out.close();
                }
                // Zero-size records create nothing. For skipped files, continue already added the
                // size, so no record counts twice.
                curLength +=size;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                //关闭文件流
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                Log.e("error","关闭文件流错误");
            }
        }
    }

    /**
     * Unpacks a file on disk into folder; a missing file, or one that cannot be opened, is
     * ignored.
     */
    public void UnPack(String path,String folder)
    {
        File file=new File(path);
        if(file.exists())
        {
            try {
                UnPack(new FileInputStream(path),folder);
            }catch (IOException exception){

            }
        }

    }


    @Override
    public void run() {
        Done=false;
        curLength=0;
        if(streams!=null){
            for (int i=0;i<streams.length;i++){
                UnPack(streams[i],folder);
            }
        }else{
            UnPack(inputStream,folder);
        }
        Done=true;
    }
}
