// Part of the host stand-in (Robolectric plays the device): see the class comment below.
package com.braberel.stub;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Part of the host stand-in (Robolectric plays the device): the device's package manager reads the
 * APK signature of a package archive (getPackageArchiveInfo with GET_SIGNATURES) by digesting the
 * file through a memory map that a JVM does not allow; this reads the same bytes from the file.
 */
@Implements(className = "android.util.apk.MemoryMappedFileDataSource", isInAndroidSdk = false)
public class ApkDigest {

    @RealObject
    private Object source;

    @Implementation
    protected void feedIntoDataDigester(@ClassName("android.util.apk.DataDigester") Object digester, long offset, int size) throws Exception {
        FileDescriptor fd = ReflectionHelpers.getField(source, "mFd");
        long start = ReflectionHelpers.<Long>getField(source, "mFilePosition") + offset;
        ByteBuffer bytes = ByteBuffer.allocate(size);
        FileChannel file = new FileInputStream(fd).getChannel();
        // Positional reads do not move the descriptor's shared position, unlike reading from the
        // stream; at end of file the loop ends early.
        while (bytes.hasRemaining() && file.read(bytes, start + bytes.position()) >= 0) {
            // read until the chunk is full
        }
        bytes.flip();
        ReflectionHelpers.callInstanceMethod(digester, "consume", ClassParameter.from(ByteBuffer.class, bytes));
    }
}
