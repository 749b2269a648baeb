package danielknauf.livedatakit;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import java.util.Objects;
import java.util.function.BiFunction;

/**
 * Stand-in for livedatakit's MergerLiveData; not the real library. Holds the merging LiveData
 * types; only Two is used here.
 */
public final class MergerLiveData {

    private MergerLiveData() {
    }

    /**
     * A MediatorLiveData over two sources. Every value either source delivers runs merger with the
     * current values of both (null for a source that has delivered none yet, as the callers
     * expect) and sets the result. With distinctUntilChanged, a result equal (Objects.equals) to
     * the value last set is not set again. Like any MediatorLiveData, it only follows its sources
     * while it has an active observer.
     */
    public static class Two<A, B, R> extends MediatorLiveData<R> {

        private final LiveData<A> firstSource;
        private final LiveData<B> secondSource;
        private final boolean distinctUntilChanged;
        private final BiFunction<A, B, R> merger;
        private boolean merged;

        public Two(@NonNull LiveData<A> firstSource, @NonNull LiveData<B> secondSource,
                   boolean distinctUntilChanged, @NonNull BiFunction<A, B, R> merger) {
            this.firstSource = firstSource;
            this.secondSource = secondSource;
            this.distinctUntilChanged = distinctUntilChanged;
            this.merger = merger;
            addSource(firstSource, value -> merge());
            addSource(secondSource, value -> merge());
        }

        private void merge() {
            R result = merger.apply(firstSource.getValue(), secondSource.getValue());
            if (distinctUntilChanged && merged && Objects.equals(getValue(), result)) {
                return;
            }
            merged = true;
            setValue(result);
        }
    }
}
