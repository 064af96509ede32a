package app.update;

public final class FieldRegistrar2 implements t1.d_2 {
    public static final FieldRegistrar2 INSTANCE = new FieldRegistrar2();

    static {
        // Runs once at class initialisation, after INSTANCE is assigned.
        androidx.camera.core.impl.e_2.n(androidx.camera.core.impl.e_2.i(Q_2.class, new M_2(1, P.DEFAULT)));
    }

    /**
     * Always throws; no argument completes normally.
     */
    @Override // t1.d_2
    public final void a(Object obj, Object obj2) {
        throw androidx.camera.core.impl.e_2.d(obj);
    }
}
