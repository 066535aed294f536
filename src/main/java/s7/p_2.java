package s7;

import kotlin.jvm.functions.Function2;

public interface p_2 extends Function2<Object, Object, Object> {
    Object d(Object a, Object b);

    @Override
    default Object invoke(Object a, Object b) {
        return d(a, b);
    }
}
