package com.palantir.witchcraft.config;

import com.google.common.hash.HashCode;

import java.util.Objects;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;

import org.immutables.value.Generated;

/**
 * Immutable implementation of {@link ParsedConfig}.
 * <p>
 * Use the static factory method to create immutable instances:
 * {@code ImmutableParsedConfig.of()}.
 */
@ParametersAreNonnullByDefault
@CheckReturnValue
@Generated(from = "ParsedConfig", generator = "Immutables")
@Immutable
final class ImmutableParsedConfig<T>
    implements ParsedConfig<T> {
  private final T config;
  private final HashCode checksum;

  private ImmutableParsedConfig(T config, HashCode checksum) {
    this.config = Objects.requireNonNull(config, "config");
    this.checksum = Objects.requireNonNull(checksum, "checksum");
  }

  private ImmutableParsedConfig(ImmutableParsedConfig<T> original, T config, HashCode checksum) {
    this.config = config;
    this.checksum = checksum;
  }

  /**
   * @return The value of the {@code config} attribute
   */
  @Override
  public T config() {
    return config;
  }

  /**
   * @return The value of the {@code checksum} attribute
   */
  @Override
  public HashCode checksum() {
    return checksum;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ParsedConfig#config() config} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for config
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableParsedConfig<T> withConfig(T value) {
    if (this.config == value) return this;
    T newValue = Objects.requireNonNull(value, "config");
    return new ImmutableParsedConfig<T>(this, newValue, this.checksum);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ParsedConfig#checksum() checksum} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for checksum
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableParsedConfig<T> withChecksum(HashCode value) {
    if (this.checksum == value) return this;
    HashCode newValue = Objects.requireNonNull(value, "checksum");
    return new ImmutableParsedConfig<T>(this, this.config, newValue);
  }

  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableParsedConfig<?>
        && equalTo(0, (ImmutableParsedConfig<?>) another);
  }

  private boolean equalTo(int synthetic, ImmutableParsedConfig<?> another) {
    return config.equals(another.config)
        && checksum.equals(another.checksum);
  }

  /**
   * Computes a hash code from attributes: {@code config}, {@code checksum}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + config.hashCode();
    h += (h << 5) + checksum.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code ParsedConfig} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "ParsedConfig{"
        + "config=" + config
        + ", checksum=" + checksum
        + "}";
  }

  /**
   * Construct a new immutable {@code ParsedConfig} instance.
   * @param <T> generic parameter T
   * @param config The value for the {@code config} attribute
   * @param checksum The value for the {@code checksum} attribute
   * @return An immutable ParsedConfig instance
   */
  public static <T> ParsedConfig<T> of(T config, HashCode checksum) {
    return new ImmutableParsedConfig<T>(config, checksum);
  }

  /**
   * Creates an immutable copy of a {@link ParsedConfig} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param <T> generic parameter T
   * @param instance The instance to copy
   * @return A copied immutable ParsedConfig instance
   */
  public static <T> ParsedConfig<T> copyOf(ParsedConfig<T> instance) {
    if (instance instanceof ImmutableParsedConfig<?>) {
      return (ImmutableParsedConfig<T>) instance;
    }
    return of(instance.config(), instance.checksum());
  }
}
