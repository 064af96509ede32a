package app.update;

public final class FieldRegistrar1 implements t1.d_2 {
    public static final FieldRegistrar1 INSTANCE = new FieldRegistrar1();

    static {
        // Static initialisers run in source order, so INSTANCE already exists before these three
        // calls run.
        Class<Q_2> cls = Q_2.class;
        P p = P.DEFAULT;
        androidx.camera.core.impl.e_2.n(androidx.camera.core.impl.e_2.i(cls, new M_2(1, p)));
        androidx.camera.core.impl.e_2.n(androidx.camera.core.impl.e_2.i(cls, new M_2(2, p)));
        androidx.camera.core.impl.e_2.n(androidx.camera.core.impl.e_2.i(cls, new M_2(3, p)));
    }

    /**
     * Never completes normally; it always throws whatever e_2.d builds from obj.
     */
    @Override // t1.d_2
    public final void a(Object obj, Object obj2) {
        throw androidx.camera.core.impl.e_2.d(obj);
    }
}
