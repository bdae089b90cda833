package com.galtenor.assetsonly.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.util.zip.ZipException;

public class ApkDigest {
    protected static final char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();

    static class EndOfCentralDirectory {
        long centralDirectorySize;
        long centralDirectoryOffset;
    }

    static EndOfCentralDirectory findEndOfCentralDirectory(RandomAccessFile jar) throws IOException {

        long eocdOffset = jar.length() - 22L;
        if (eocdOffset < 0) {
            throw new ZipException("File too short to be a zip file: " + jar.length());
        }

        final long stopSearching = Math.max(0L, eocdOffset - 65536L);
        final int eocdConstant = Integer.reverseBytes(101010256);
        do {
            jar.seek(eocdOffset);
            if (jar.readInt() == eocdConstant) {
                break;
            }
            eocdOffset--;
        } while (eocdOffset >= stopSearching);

        if (eocdOffset < stopSearching) {
            throw new ZipException("End Of Central Directory signature not found");
        }

        // Skip disk numbers and central directory record counts.
        jar.skipBytes(2);
        jar.skipBytes(2);
        jar.skipBytes(2);
        jar.skipBytes(2);

        EndOfCentralDirectory eocd = new EndOfCentralDirectory();
        eocd.centralDirectorySize = ((long) Integer.reverseBytes(jar.readInt()))
                & 0xFFFFFFFFL;
        eocd.centralDirectoryOffset =
                ((long) Integer.reverseBytes(jar.readInt())) & 0xFFFFFFFFL;
        return eocd;
    }

    public static String getCentralDirectoryDigestHex(File file) throws IOException {
        RandomAccessFile jar = new RandomAccessFile(file, "r");
        try {
            EndOfCentralDirectory eocd = ApkDigest.findEndOfCentralDirectory(jar);
            return toHex(computeCentralDirectoryDigest(jar, eocd));
        } catch (Exception e) {
            return "";
        } finally {
            jar.close();
        }
    }

    public static String toHex(byte[] data) {
        if (data == null) {
            return "";
        }

        char[] result = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            int b = data[i] & 0xff;
            result[i * 2] = HEX_CHARS[b >>> 4];
            result[i * 2 + 1] = HEX_CHARS[b & 0x0f];
        }
        return new String(result);
    }

    static byte[] computeCentralDirectoryDigest(RandomAccessFile jar,
                                                EndOfCentralDirectory eocd) throws IOException {
        MessageDigest digester;
        try {
            digester = MessageDigest.getInstance("SHA-1");
        } catch (Exception e) {
            return null;
        }
        long remaining = eocd.centralDirectorySize;
        jar.seek(eocd.centralDirectoryOffset);
        int toRead = (int) Math.min(16384, remaining);
        byte[] buffer = new byte[16384];
        int numRead;
        do {
            numRead = jar.read(buffer, 0, toRead);
            if (numRead == -1) {
                break;
            }
            digester.update(buffer, 0, numRead);
            remaining -= numRead;
            toRead = (int) Math.min(buffer.length, remaining);
        } while (remaining != 0);
        return digester.digest();
    }
}
