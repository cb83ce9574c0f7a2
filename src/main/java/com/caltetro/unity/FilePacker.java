/*
 * Unpacks a stream of packed files into a directory, either called directly or run as a background
 * thread. Each record is a 4-byte little-endian name length, a UTF-8 relative path, a 4-byte
 * little-endian content length and the content; UnPack reads records until the stream ends,
 * writing each file through one reused 2 MiB buffer. Before run, callers set folder and either
 * streams or inputStream; another thread can poll curLength for bytes consumed and Done for
 * completion.
 */
package com.caltetro.unity;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FilePacker extends Thread
{
    int blockSize = 2048 * 1024;
    byte[] buffer;

    /**
     * Little-endian decode of the first four bytes, with masks undoing sign extension: {0x10,
     * 0x02, 0x00, 0x00} gives 0x0210 = 528.
     */
    public static int bytesToInt(byte[] bytes) {
        int num = bytes[0] & 0xFF;
        num |= ((bytes[1] << 8) & 0xFF00);
        num |= ((bytes[2] << 16) & 0xFF0000);
        num |= ((bytes[3] << 24) & 0xFF000000);
        return num;
    }

    /**
     * Same decode starting at pos; bytes pos through pos+3 must exist.
     */
    public static int bytesToInt(byte[] bytes, int pos) {
        int num = bytes[pos] & 0xFF;
        num |= ((bytes[pos + 1] << 8) & 0xFF00);
        num |= ((bytes[pos + 2] << 16) & 0xFF0000);
        num |= ((bytes[pos + 3] << 24) & 0xFF000000);
        return num;
    }
    /**
     * Creates each missing directory along name under baseFolder; with isFile true the last piece
     * is the file name and is skipped, so "a/b/c.txt" creates baseFolder/a and baseFolder/a/b.
     */
    public static void checkOrCreateFolder(String baseFolder, String name, boolean isFile) {
        String[] stringPieces = name.split("\\/");
        int count = isFile ? stringPieces.length - 1 : stringPieces.length;
        for(int i = 0; i < count; i++) {
            baseFolder += "/"+stringPieces[i];
            File file = new File(baseFolder);
            if(!file.exists()) {
                file.mkdirs();
            }
        }
    }
    /**
     * Compares canonical paths, which resolve ".." and symbolic links; the trailing separator
     * stops a sibling such as out2 from matching base out.
     */
    private static boolean isInsideFolder(String baseFolder, String filePath) throws IOException {
        String base = new File(baseFolder + "/").getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base += File.separator;
        }
        return new File(filePath).getCanonicalPath().startsWith(base);
    }
    public InputStream[] streams;
    public void UnPack(InputStream inputStream, String newDirectory) {
        // The 2 MiB buffer is allocated once and reused by every call on this instance, so calls
        // on one instance must not overlap.
        if (buffer == null) {
            buffer = new byte[blockSize];
        }

        DataInputStream data = new DataInputStream(inputStream);

        int lengthOfValue = 0;
        FileOutputStream fos = null;
        try {
            // Records are read until the stream ends, as available() may report less than is
            // left. Reads and skips are completed in full, since a stream may give fewer bytes.
            while (data.read(buffer, 0, 1) > 0) {
                //1、读取文件名长度
                data.readFully(buffer, 1, 3);
                // After one byte was read to detect end of stream, the other three are completed
                // so buffer[0..3] holds the whole name length.
                lengthOfValue = bytesToInt(buffer);
                curLength += 4;

                //2、获取文件名
                byte[] valueBuffer = new byte[lengthOfValue];
                data.readFully(valueBuffer, 0, valueBuffer.length);
                // Names carry no terminator; the length prefix alone bounds them.
                String fileName = new String(valueBuffer, "UTF-8");
                curLength += valueBuffer.length;

                //3、读取文件长度
                data.readFully(buffer, 0, 4);
                lengthOfValue = bytesToInt(buffer);
                curLength += 4;

                //5、不存在目录层次 建立目录层次
                if (lengthOfValue > 0) {
                    String filePath = newDirectory + "/" + fileName;
                    // An entry whose path resolves outside newDirectory is not written; its
                    // content is skipped so the next record stays aligned.
                    if (!isInsideFolder(newDirectory, filePath)) {
                        data.skipBytes(lengthOfValue);
                        curLength += lengthOfValue;
                        continue;
                    }

                    checkOrCreateFolder(newDirectory, fileName, true);

                    File f = new File(filePath);
                    if (f.exists()) {
                        // An existing file of the same length is kept and its content skipped; a
                        // different length, such as a partly written file, is deleted and
                        // rewritten.
                        if (lengthOfValue == (int) f.length()) {
                            data.skipBytes(lengthOfValue);
                            curLength += lengthOfValue;
                            continue;
                        }
                        f.delete();
                    }

                    //6、读取相应长度的文件 更新进度条
                    fos = new FileOutputStream(filePath);
                    // Copies whole blocks then a remainder: 5,000,000 bytes gives 2 blocks of
                    // 2,097,152 and a tail of 805,696.
                    int blockCount = lengthOfValue / blockSize;
                    int tail = lengthOfValue % blockSize;
                    for (int i = 0; i < blockCount; i++) {
                        data.readFully(buffer, 0, blockSize);
                        fos.write(buffer, 0, blockSize);
                    }
                    if (tail > 0) {
                        data.readFully(buffer, 0, tail);
                        fos.write(buffer, 0, tail);
                    }
                    fos.flush();
                    fos.close();
                }
                // Written entries add their length here; skipped entries added it before their
                // continue.
                curLength += lengthOfValue;
            }

            data.close();
        }
        catch (IOException ioe) {
            // Any read or write error ends this stream's unpacking; files already written stay on
            // disk.
            ioe.printStackTrace();
        }
        finally {
            try {
                data.close();
                if (fos != null) {
                    fos.close();
                }
            }
            catch (IOException ioe) {

            }
        }
    }

    /**
     * Opens the file and delegates, and the delegate closes the stream; a missing or unopenable
     * file makes this return silently.
     */
    public void UnPack(String inputFileName, String outputDirectory) {
        File file = new File(inputFileName);
        if (!file.exists()) {
            return;
        }

        try {

            FileInputStream in = new FileInputStream(inputFileName);
            UnPack(in, outputDirectory);

        }
        catch (IOException ioe) {

        }
    }

    public int AllLength;
    /**
     * Written only by the unpacking thread and volatile so a polling thread sees progress; counts
     * header, name and content bytes, and run resets it to zero.
     */
    public volatile int curLength;
    public volatile boolean Done = false;

    public InputStream inputStream;
    public String folder;

    /**
     * With streams set, inputStream is ignored and the streams are unpacked in order into the same
     * folder; Done turns true only after all of them.
     */
    public void run() {
        Done = false;
        curLength = 0;
        if (streams != null) {
            for (int i = 0; i < streams.length; i++) {
                UnPack(streams[i], folder);
            }
        }
        else {
            UnPack(inputStream, folder);
        }
        Done = true;
    }
}
