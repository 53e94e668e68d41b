package com.palantir.witchcraft.config;

import com.google.common.base.MoreObjects;
import com.google.common.hash.HashCode;
import com.google.errorprone.annotations.Var;
import java.util.Objects;
import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import org.immutables.value.Generated;

/**
 * Immutable implementation of {@link ReadConfig}.
 * <p>
 * Use the static factory method to create immutable instances:
 * {@code ImmutableReadConfig.of()}.
 */
@Generated(from = "ReadConfig", generator = "Immutables")
@SuppressWarnings({"all"})
@ParametersAreNonnullByDefault
@Immutable
@CheckReturnValue
final class ImmutableReadConfig implements ReadConfig {
  private final String data;
  private final HashCode checksum;

  private ImmutableReadConfig(String data, HashCode checksum) {
    this.data = Objects.requireNonNull(data, "data");
    this.checksum = Objects.requireNonNull(checksum, "checksum");
  }

  private ImmutableReadConfig(ImmutableReadConfig original, String data, HashCode checksum) {
    this.data = data;
    this.checksum = checksum;
  }

  /**
   * @return The value of the {@code data} attribute
   */
  @Override
  public String data() {
    return data;
  }

  /**
   * @return The value of the {@code checksum} attribute
   */
  @Override
  public HashCode checksum() {
    return checksum;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ReadConfig#data() data} attribute.
   * An equals check used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for data
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableReadConfig withData(String value) {
    String newValue = Objects.requireNonNull(value, "data");
    if (this.data.equals(newValue)) return this;
    return new ImmutableReadConfig(this, newValue, this.checksum);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ReadConfig#checksum() checksum} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for checksum
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableReadConfig withChecksum(HashCode value) {
    if (this.checksum == value) return this;
    HashCode newValue = Objects.requireNonNull(value, "checksum");
    return new ImmutableReadConfig(this, this.data, newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableReadConfig} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableReadConfig
        && equalTo(0, (ImmutableReadConfig) another);
  }

  private boolean equalTo(int synthetic, ImmutableReadConfig another) {
    return data.equals(another.data)
        && checksum.equals(another.checksum);
  }

  /**
   * Computes a hash code from attributes: {@code data}, {@code checksum}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    @Var int h = 5381;
    h += (h << 5) + data.hashCode();
    h += (h << 5) + checksum.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code ReadConfig} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return MoreObjects.toStringHelper("ReadConfig")
        .omitNullValues()
        .add("data", data)
        .add("checksum", checksum)
        .toString();
  }

  /**
   * Construct a new immutable {@code ReadConfig} instance.
   * @param data The value for the {@code data} attribute
   * @param checksum The value for the {@code checksum} attribute
   * @return An immutable ReadConfig instance
   */
  public static ImmutableReadConfig of(String data, HashCode checksum) {
    return new ImmutableReadConfig(data, checksum);
  }

  /**
   * Creates an immutable copy of a {@link ReadConfig} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable ReadConfig instance
   */
  public static ImmutableReadConfig copyOf(ReadConfig instance) {
    if (instance instanceof ImmutableReadConfig) {
      return (ImmutableReadConfig) instance;
    }
    return ImmutableReadConfig.of(instance.data(), instance.checksum());
  }
}
