// Registers the host parts Robolectric lacks: the gallery (MediaStore) and the fonts provider.
package example;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.util.Base64;

import hoststubs.FontsProvider;
import hoststubs.GalleryProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public final class Host {
    public static final String FONTS_AUTHORITY = "com.google.android.gms.fonts";
    public static final String FONTS_PACKAGE = "com.google.android.gms";
    // The certificate listed in res/values/font_certs.xml.
    public static final String FONTS_CERT = "aG9vcG9lLWZvbnRzLXN0YW5kLWlu";

    private Host() {
    }

    // Call once per test (or in the example) before the app touches the gallery or fonts.
    public static void registerProviders() {
        // The authority "media" is the one that MediaStore content URIs use, so the app's gallery
        // queries go to GalleryProvider.
        ProviderInfo media = new ProviderInfo();
        media.authority = "media";
        Robolectric.buildContentProvider(GalleryProvider.class).create(media);

        // The fonts provider sits inside an installed package whose signature is built from the
        // Base64 bytes of FONTS_CERT. A font request finds its provider through the package
        // manager and compares that package's signatures with the request's own certificates.
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = FONTS_PACKAGE;
        pkg.applicationInfo = new ApplicationInfo();
        pkg.applicationInfo.packageName = FONTS_PACKAGE;
        pkg.signatures = new Signature[] {new Signature(Base64.decode(FONTS_CERT, Base64.DEFAULT))};
        ProviderInfo fonts = new ProviderInfo();
        fonts.authority = FONTS_AUTHORITY;
        fonts.packageName = FONTS_PACKAGE;
        fonts.name = FontsProvider.class.getName();
        fonts.exported = true;
        fonts.applicationInfo = pkg.applicationInfo;
        pkg.providers = new ProviderInfo[] {fonts};
        // The package is installed before the provider is created, so the package manager already
        // lists the provider, its package and its signature by the time FONTS_AUTHORITY reaches
        // the FontsProvider instance.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pkg);
        Robolectric.buildContentProvider(FontsProvider.class).create(fonts);
    }
}
