package androidx.lifecycle;

/** Reads LiveData's package-private version counter for the fresh (non-replaying) LiveData. */
public final class LiveDataUtils {

    private LiveDataUtils() {
    }

    public static int getVersion(LiveData<?> liveData) {
        return liveData.getVersion();
    }
}
