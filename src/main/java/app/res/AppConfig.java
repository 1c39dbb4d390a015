package app.res;

import android.graphics.Color;
import android.graphics.Shader;
import android.os.Build;

import app.media.ImageHelper;

/**
 * Values shared across the screens: screen size from the splash, app details from the home
 * screen, the frame open in the editor, text settings and the current sticker packs.
 */
public class AppConfig {
    public static int screenWidth;
    public static int screenHeight;

    public static String packageName;
    public static String appName;
    public static String packageTitle;
    public static int appCode;
    public static int androidVersion = Build.VERSION.SDK_INT;
    /**
     * Authority of the FileProvider is the package name plus this suffix.
     */
    public static String fileProviderSuffix = ".provider";

    /**
     * Frames are square, so the type sent to the server and used in the store is
     * ImageHelper.TYPE_SQUARE.
     */
    public static int frameType = ImageHelper.TYPE_SQUARE;
    /**
     * Stored as multi_apps_id and names the frame folder; 0 makes getFrames read every frame of the
     * type.
     */
    public static int folderName = 0;
    // Page sizes sent with the frame and sticker requests.
    public static String totalFrames = "10";
    public static String totalStickers = "12";

    // The frame open in the editor: its index in SelectFrameActivity.frameList and its fields.
    public static int currentIndex;
    public static String frameId;
    public static String frameName;
    public static String framePath;

    public static int fontIndex = 0;
    public static int textColor = Color.BLACK;
    public static Shader textShader;

    // Current pack of the sticker picker and the sticker it returned.
    public static String packId;
    public static String packName;
    public static String packPackage;
    public static Integer packDuration;
    public static String imagePath;

    // Pack being added or removed in the sticker store.
    public static String stickerPackageId;
    public static String stickerPackageName;
    public static String stickerPackage;
}
