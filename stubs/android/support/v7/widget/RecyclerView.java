// Stand-in for the Android support library's RecyclerView, which Maven Central does not serve:
// only the constants and listener types that RecyclerPauseOnFlingListener and
// RecyclerPauseOnScrollListener use. Compiled for the build and tests, left out of the jar.
package android.support.v7.widget;

public class RecyclerView {

    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    public abstract static class OnScrollListener {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }
    }

    public abstract static class OnFlingListener {
        public abstract boolean onFling(int velocityX, int velocityY);
    }
}
