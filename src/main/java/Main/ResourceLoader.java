/*
 * Static helpers for random numbers, timed waits, loading byte-reversed image resources and
 * wrapping text to a pixel width.
 */
package Main;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class ResourceLoader {
	/**
	 * Mixed into each Random seed so that calls within one millisecond differ; it grows by 3 per
	 * call.
	 */
	private static int seedCounter = 0;

	/** 生成 [min, max] 范围内的随机数，min 大于 max 时返回 0 */
	public static int randomInt(int min, int max) {
		int result = 0;
		seedCounter += 2;
		Random random = new Random(System.currentTimeMillis() + (seedCounter << 1));
		if (min <= max) {
			int t;
			// nextInt % range lies in -(range-1)..range-1, and the absolute value gives
			// 0..max-min. For min 1 and max 6, t ends in 0..5 and the result in 1..6.
			if ((t = random.nextInt() % (max + 1 - min)) < 0) {
				t = -t;
			}
			result = t + min;
		}
		seedCounter++;
		return result;
	}

	/** 等待指定的毫秒数 */
	public static void sleep(long milliValue) {
		try {
			// Polls in steps of GameConfig.sleepMs; an interrupt ends the wait early.
			for (long time = System.currentTimeMillis(); System.currentTimeMillis() - time < milliValue;) {
				Thread.sleep(GameConfig.sleepMs);
			}
		} catch (final InterruptedException interruptedException) {
		}
	}

	/** 加载字节倒序存储的图片资源（去掉文件名最后 4 个字符） */
	public static Image loadImage(String path) {
		DataInputStream dataInputStream = null;
		// The resource name is the path minus its last four characters, so a 10-character path
		// loads its first 6.
		final char[] chars = new char[path.length() - 4];
		path.getChars(0, chars.length, chars, 0);
		final String name = new String(chars);
		Image image = null;
		try {
			final byte[] bytes;
			dataInputStream = new DataInputStream(new Object().getClass().getResourceAsStream(name));
			bytes = new byte[dataInputStream.available()];
			dataInputStream.read(bytes);
			final byte[] newBuf = new byte[bytes.length];
			// Reverse the bytes before decoding; an IOException yields null.
			for (int i = 0; i < bytes.length; i++) {
				newBuf[i] = bytes[bytes.length - 1 - i];
			}
			image = Image.createImage(new ByteArrayInputStream(newBuf));
			dataInputStream.close();
		} catch (final IOException ioexception) {
			ioexception.printStackTrace();
		}
		return image;
	}

	/** 按给定宽度把文本拆分成多行，可在指定字符处断行 */
	public static Vector wrapText(String text, Font font, int width, String breakChars) {
		final Vector result = new Vector();
		String remaining = text;
		int i = 1;
		try {
			while (!remaining.equals("")) {
				int j;
				// A newline ends the line when the text before it fits. A newline at index 0 is
				// not -1, so an empty line is added and the newline is dropped below.
				if ((j = remaining.indexOf("\n")) > 0 && font.stringWidth(remaining.substring(0, j - 1)) > width) {
					j = -1;
				}
				if (j == -1) {
					if (i > remaining.length()) {
						j = remaining.length();
					} else {
						j = i;
						// Start from the previous line's length, then step down while too wide or
						// up while one more character fits.
						int k = font.stringWidth(remaining.substring(0, j)) > width ? -1 : 1;
						if (j < remaining.length()) {
							// 从上一行的长度开始逐字调整，直到刚好不超过宽度（至少留一个字）
							while ((j > 1 && font.stringWidth(remaining.substring(0, j)) > width
									|| font.stringWidth(remaining.substring(0, j + 1)) <= width)
									&& (j += k) != remaining.length()) {
							}
						}
					}
					if (!breakChars.equals("")) {
						final int k = j;
						if (j < remaining.length()) {
							// 向前查找断行字符，找不到则保留原位置
							boolean found = false;
							// Back up until the line ends with a break character; keep the
							// original cut if none is found.
							do {
								if (breakChars.indexOf(remaining.substring(j - 1, j)) != -1) {
									found = true;
									break;
								}
							} while (--j != 0);
							if (!found) {
								j = k;
							}
						}
					}
				}
				i = j;
				result.addElement(remaining.substring(0, i));
				if (i == remaining.length()) {
					remaining = "";
					continue;
				}
				if ((remaining = remaining.substring(i)).substring(0, 1).equals("\n")) {
					remaining = remaining.substring(1);
				}
			}
		} catch (final Exception exception) {
			System.out.println("wrapText:" + exception);
		}
		return result;
	}
}
