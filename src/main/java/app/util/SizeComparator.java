package app.util;

import android.util.Size;

import java.util.Comparator;

/* Orders camera output sizes by pixel area, the order the camera code uses to pick the largest or smallest size */
public final class SizeComparator implements Comparator<Size> {
    public final int kind;

    public SizeComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Size lhs, Size rhs) {
        // The products are taken as long so that large sizes cannot overflow.
        return Long.signum((long) lhs.getWidth() * lhs.getHeight() - (long) rhs.getWidth() * rhs.getHeight());
    }
}
