// Stand-in for Minecraft's Holder: a wrapper around a registered value.
package net.minecraft.core;

public interface Holder<T> {
    /** value */
    T m_203334_();

    // Stand-in for Minecraft's Holder.Reference: a holder of a registered value.
    class Reference<T> implements Holder<T> {
        private final T value;

        // Host: a reference to a value registered elsewhere.
        public Reference(T value) { this.value = value; }

        @Override
        public T m_203334_() { return value; }
    }
}
