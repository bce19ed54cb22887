// Stand-in for the platform's ORM filter, evaluated in memory.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        ands.add(filter);
        return this;
    }

    public boolean test(DynamicObject row, Function<Object, DynamicObject> rowById) {
        int dot = property.indexOf('.');
        DynamicObject owner = dot < 0 ? row : rowById.apply(row.get(property.substring(0, dot)));
        Object actual = null == owner ? null : owner.get(property.substring(dot + 1));
        return matches(actual) && ands.stream().allMatch(filter -> filter.test(row, rowById));
    }

    @SuppressWarnings("unchecked")
    private boolean matches(Object actual) {
        return switch (cp) {
            case "in" -> ((Collection<?>) value).contains(actual);
            case "!=" -> !Objects.equals(actual, value);
            case ">=" -> null != actual && ((Comparable<Object>) actual).compareTo(value) >= 0;
            case "<=" -> null != actual && ((Comparable<Object>) actual).compareTo(value) <= 0;
            // Only in, !=, >= and <= are evaluated here, and anything else throws, whereas the
            // platform's QFilter also accepts operators such as = and like.
            default -> throw new UnsupportedOperationException(cp);
        };
    }
}
