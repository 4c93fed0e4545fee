package jp.co.quadevel.RecipeSearchLib;

public final class BuildConfig {
    /** Whether the library is built in debug mode. */
    public static final boolean DEBUG = true;
    /** The library application id. */
    public static final String LIBRARY_PACKAGE_NAME = "jp.co.quadevel.RecipeSearchLib";
    /** The build type. */
    public static final String BUILD_TYPE = "release";
}
