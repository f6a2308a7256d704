/*
 * Loads images from the application's resources and logs each attempt with a running count.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ImageLoader {
  private static int loadCount = 0;

  /**
   * Returns null when Image.createImage throws IOException, so callers must tolerate missing
   * images.
   */
  public static final Image loadImage(String path) {
    Image img = null;

    try {
      ++loadCount;
      img = Image.createImage(path);
      System.out.println(String.valueOf(loadCount) + "." + path + "\t loaded");
    } catch (IOException e) {
      System.out.println(String.valueOf(loadCount) + "." + path + "\t load failed");
    }

    return img;
  }
}
