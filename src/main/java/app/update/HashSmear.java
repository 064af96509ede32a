package app.update;

public abstract class HashSmear {
    public static int smearHash(Object obj) {
        // null hashes as 0, and 0 stays 0 through the multiply, rotate and multiply, so null and
        // hashCode 0 collide.
        int rotateLeft = Integer.rotateLeft((int) (((long) (obj == null ? 0 : obj.hashCode())) * -862048943), 15) * 461845907;
        return rotateLeft;
    }
}
