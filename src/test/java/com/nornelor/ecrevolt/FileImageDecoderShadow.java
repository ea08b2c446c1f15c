package com.nornelor.ecrevolt;

import android.graphics.ImageDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;

/**
 * The host's part: Robolectric's legacy image decoder reads no file descriptor on SDK 35, which
 * MediaStore.Images.Media.insertImage decodes a file through; this reads it as a stream.
 */
@Implements(ImageDecoder.class)
public class FileImageDecoderShadow extends ShadowImageDecoder {

	@Implementation
	protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation,
			ImageDecoder.Source source) {
		return ImageDecoder_nCreateInputStream(new FileInputStream(fd), new byte[4096], source);
	}
}
