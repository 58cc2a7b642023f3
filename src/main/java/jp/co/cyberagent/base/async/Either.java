package jp.co.cyberagent.base.async;

/**
 * 両方の値が確定的に確認できるオブジェクト。
 * <p>
 * 二つ値のセットをしたいが、すべての値が同時に存在するとは考えにくい場合使う。
 */
public final class Either<TRight, TLeft> {
    /**
     * Invariant, enforced by the constructor: exactly one of mLeft and mRight is non-null. Null
     * can therefore never be stored as a value.
     */
    private final TLeft mLeft;
    private final TRight mRight;

    /**
     * Do not instantiate directly.
     */
    private Either(final TLeft left, final TRight right) {
        // precondition
        checkArguments(left, right);
        this.mLeft = left;
        this.mRight = right;
    }

    /**
     * Rejects both-null first, then both-non-null, so any instance passing this holds exactly one
     * value.
     */
    private void checkArguments(final TLeft left, final TRight right) {
        checkNullity(left, right);
        checkNonNullity(left, right);
    }

    private static <TRight, TLeft> void checkNonNullity(final TLeft left, final TRight right) {
        if (left != null && right != null) {
            throw new IllegalArgumentException("Both left and right has value for Either constructor (left:" + left + ", right:"
                    + right + ")");
        }
    }

    private static <TRight, TLeft> void checkNullity(final TLeft left, final TRight right) {
        if (left == null && right == null) {
            throw new IllegalArgumentException("Both left and right is null for Either constructor");
        }
    }

    /**
     * @param right right value
     * @param <TRight> right type
     * @param <TLeft> left type
     * @return {@link Either} instance
     */
    public static <TRight, TLeft> Either<TRight, TLeft> right(final TRight right) {
        return new Either<TRight, TLeft>(null, right);
    }

    /**
     * @param left left value
     * @param <TRight> right type
     * @param <TLeft> left type
     * @return {@link Either} instance
     */
    public static <TRight, TLeft> Either<TRight, TLeft> left(final TLeft left) {
        return new Either<TRight, TLeft>(left, null);
    }

    /**
     * @return right value
     */
    public TRight right() {
        return this.mRight;
    }

    /**
     * @return left value
     */
    public TLeft left() {
        return this.mLeft;
    }

    /**
     * Relies on the invariant, so isRight and isLeft are never both true.
     */
    public boolean isRight() {
        return mRight != null;
    }

    public boolean isLeft() {
        return mLeft != null;
    }

    /**
     * 両方あると、{@link Either#left(Object)} に優先度がある
     * <p>
     * 
     * @param left
     *            left value
     * @param right
     *            right value
     * @return left if not null. Otherwise right.
     * @param <TRight> right type
     * @param <TLeft> left type
     */
    public static <TRight, TLeft> Either<TRight, TLeft> leftFavored(final TLeft left, final TRight right) {
        // Left wins even when right is also set: leftFavored(ex, "a") gives left(ex). Throws only
        // when both are null.
        if (left != null) {
            return left(left);
        }
        if (right == null) {
            throw new IllegalArgumentException("Both left and right is null");
        }
        return right(right);
    }

    /**
     * Failures pass through unchanged. A filter returning null makes Either.right throw
     * IllegalArgumentException.
     */
    public <TRightOut> Either<TRightOut, TLeft> mapRight(final Filter<TRight, TRightOut> filter) {
        return map(Either.<TLeft> unit(), filter);
    }

    /**
     * The filter builds the whole Either itself, so a success can be turned into a failure.
     */
    public <TRightOut> Either<TRightOut, TLeft> mapRight(final EitherFilter<TRight, TRightOut, TLeft> filter) {
        if (isRight()) {
            return filter.filter(right());
        } else {
            return Either.<TRightOut, TLeft> left(left());
        }
    }

    public <TLeftOut> Either<TRight, TLeftOut> mapLeft(final Filter<TLeft, TLeftOut> filter) {
        return map(filter, Either.<TRight> unit());
    }

    /**
     * Only the filter for the side that is present is called. A null result from it throws
     * IllegalArgumentException.
     */
    public <TRightOut, TLeftOut> Either<TRightOut, TLeftOut> map(Filter<TLeft, TLeftOut> leftFilter,
            Filter<TRight, TRightOut> rightFilter) {
        if (isRight()) {
            return Either.right(rightFilter.filter(right()));
        } else {
            return Either.left(leftFilter.filter(left()));
        }
    }

    public static <TBoth> Filter<TBoth, TBoth> unit() {
        return new Filter<TBoth, TBoth>() {
            @Override
            public TBoth filter(final TBoth v) {
                return v;
            }
        };
    }

    @Override
    public String toString() {
        if (isRight()) {
            return "right(" + right() + ")";
        } else {
            return "left(" + left() + ")";
        }
    }
}
