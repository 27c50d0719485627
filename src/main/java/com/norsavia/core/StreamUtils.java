package com.norsavia.core;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {
    
    public static int copyStream(InputStream input, OutputStream output)
            throws IOException {
        byte buffer[] = new byte[8*1024];
        int total = 0;
        int read;
        
        do {
            read = input.read(buffer);
            if ((read)>0) {
                output.write(buffer, 0, read);
                total+=read;
            }
        } while (read!=-1);
        
        return total;
    }
    
    public static int copyStreamLimited(InputStream input, OutputStream output,
            int read) throws IOException {
        if (read<=0)
            throw new IllegalArgumentException();
        
        byte buffer[] = new byte[8*1024];
        int total = 0;
        
        while (read>0) {
            int toRead = read<buffer.length?read:buffer.length;
            int available = input.read(buffer, 0, toRead);
            if (available<0)
                break; // end of stream
            if (available>0) {
                output.write(buffer, 0, available);
                total+=available;
            }
            read-=available;
        }
        
        return total;
    }

    public static String readLine(InputStream input) throws IOException {
        StringBuilder sb = new StringBuilder(256);
        int ch;
        
        while ((ch = input.read())!='\n'&&ch!=-1)
            sb.append((char) ch);
        
        int length = sb.length();
        if (length>0&&sb.charAt(length-1)=='\r')
            sb.setLength(--length);
        
        return sb.length()>0?sb.toString():null;
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception exc) {
                // ignore exception
            }
        }
    }
}
