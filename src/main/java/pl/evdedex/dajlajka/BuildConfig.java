package pl.evdedex.dajlajka;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
