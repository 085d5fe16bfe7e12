package tap.net.api.core;

/**
 * What a request emits: its parsed data, or the error it failed with. The data may be null.
 */
public abstract class TapResult<T> {

    private TapResult() {
    }

    public static final class SuccessResult<T> extends TapResult<T> {
        private final T data;

        public SuccessResult(T data) {
            this.data = data;
        }

        public T getData() {
            return data;
        }
    }

    public static final class ErrorResult<T> extends TapResult<T> {
        private final Throwable error;

        public ErrorResult(Throwable error) {
            this.error = error;
        }

        public Throwable getError() {
            return error;
        }
    }
}
