package app.update;

public final class FieldRegistrar4 implements t1.d_2 {
    public static final FieldRegistrar4 INSTANCE = new FieldRegistrar4();

    static {
        Class<Q_2> cls = Q_2.class;
        P p = P.DEFAULT;
        androidx.camera.core.impl.e_2.n(androidx.camera.core.impl.e_2.i(cls, new M_2(1, p)));
        androidx.camera.core.impl.e_2.n(androidx.camera.core.impl.e_2.i(cls, new M_2(2, p)));
        androidx.camera.core.impl.e_2.n(androidx.camera.core.impl.e_2.i(cls, new M_2(3, p)));
        androidx.camera.core.impl.e_2.n(androidx.camera.core.impl.e_2.i(cls, new M_2(4, p)));
    }

    /**
     * Never completes normally; it always throws what e_2.d returns for obj.
     */
    @Override // t1.d_2
    public final void a(Object obj, Object obj2) {
        throw androidx.camera.core.impl.e_2.d(obj);
    }
}
