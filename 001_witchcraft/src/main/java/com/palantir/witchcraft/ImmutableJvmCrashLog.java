package com.palantir.witchcraft;

import com.google.errorprone.annotations.CanIgnoreReturnValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

import org.immutables.value.Generated;

/**
 * Immutable implementation of {@link JvmCrashLogs.JvmCrashLog}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableJvmCrashLog.builder()}.
 */
@Generated(from = "JvmCrashLogs.JvmCrashLog", generator = "Immutables")
@ParametersAreNonnullByDefault
@CheckReturnValue
@Immutable
final class ImmutableJvmCrashLog implements JvmCrashLogs.JvmCrashLog {
  private final String contents;
  private final JvmCrashLogs.CrashType crashType;

  private ImmutableJvmCrashLog(String contents, JvmCrashLogs.CrashType crashType) {
    this.contents = contents;
    this.crashType = crashType;
  }

  @Override
  public String contents() {
    return contents;
  }

  @Override
  public JvmCrashLogs.CrashType crashType() {
    return crashType;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link JvmCrashLogs.JvmCrashLog#contents() contents} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for contents
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableJvmCrashLog withContents(String value) {
    String newValue = Objects.requireNonNull(value, "contents");
    if (this.contents.equals(newValue)) return this;
    return new ImmutableJvmCrashLog(newValue, this.crashType);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link JvmCrashLogs.JvmCrashLog#crashType() crashType} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for crashType
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableJvmCrashLog withCrashType(JvmCrashLogs.CrashType value) {
    if (this.crashType == value) return this;
    JvmCrashLogs.CrashType newValue = Objects.requireNonNull(value, "crashType");
    return new ImmutableJvmCrashLog(this.contents, newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableJvmCrashLog} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableJvmCrashLog
        && equalTo(0, (ImmutableJvmCrashLog) another);
  }

  private boolean equalTo(int synthetic, ImmutableJvmCrashLog another) {
    return contents.equals(another.contents)
        && crashType.equals(another.crashType);
  }

  /**
   * Computes a hash code from attributes: {@code contents}, {@code crashType}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + contents.hashCode();
    h += (h << 5) + crashType.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code JvmCrashLog} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "JvmCrashLog{"
        + "contents=" + contents
        + ", crashType=" + crashType
        + "}";
  }

  /**
   * Creates an immutable copy of a {@link JvmCrashLogs.JvmCrashLog} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable JvmCrashLog instance
   */
  public static JvmCrashLogs.JvmCrashLog copyOf(JvmCrashLogs.JvmCrashLog instance) {
    if (instance instanceof ImmutableJvmCrashLog) {
      return (ImmutableJvmCrashLog) instance;
    }
    return ImmutableJvmCrashLog.builder()
        .contents(instance.contents())
        .crashType(instance.crashType())
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableJvmCrashLog ImmutableJvmCrashLog}.
   * <pre>
   * ImmutableJvmCrashLog.builder()
   *    .contents(String) // required {@link JvmCrashLogs.JvmCrashLog#contents() contents}
   *    .crashType(com.palantir.witchcraft.JvmCrashLogs.CrashType) // required {@link JvmCrashLogs.JvmCrashLog#crashType() crashType}
   *    .build();
   * </pre>
   * @return A new ImmutableJvmCrashLog builder
   */
  public static ContentsBuildStage builder() {
    return new ImmutableJvmCrashLog.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableJvmCrashLog ImmutableJvmCrashLog}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "JvmCrashLogs.JvmCrashLog", generator = "Immutables")
  @NotThreadSafe
  public static final class Builder implements ContentsBuildStage, CrashTypeBuildStage, BuildFinal {
    private static final long INIT_BIT_CONTENTS = 0x1L;
    private static final long INIT_BIT_CRASH_TYPE = 0x2L;
    private long initBits = 0x3L;

    private @Nullable String contents;
    private @Nullable JvmCrashLogs.CrashType crashType;

    private Builder() {
    }

    /**
     * Initializes the value for the {@link JvmCrashLogs.JvmCrashLog#contents() contents} attribute.
     * @param contents The value for contents 
     * @return {@code this} builder for use in a chained invocation
     */
    @Override
    @CanIgnoreReturnValue 
    public final Builder contents(String contents) {
      checkNotIsSet(contentsIsSet(), "contents");
      this.contents = Objects.requireNonNull(contents, "contents");
      initBits &= ~INIT_BIT_CONTENTS;
      return this;
    }

    /**
     * Initializes the value for the {@link JvmCrashLogs.JvmCrashLog#crashType() crashType} attribute.
     * @param crashType The value for crashType 
     * @return {@code this} builder for use in a chained invocation
     */
    @Override
    @CanIgnoreReturnValue 
    public final Builder crashType(JvmCrashLogs.CrashType crashType) {
      checkNotIsSet(crashTypeIsSet(), "crashType");
      this.crashType = Objects.requireNonNull(crashType, "crashType");
      initBits &= ~INIT_BIT_CRASH_TYPE;
      return this;
    }

    /**
     * Builds a new {@link ImmutableJvmCrashLog ImmutableJvmCrashLog}.
     * @return An immutable instance of JvmCrashLog
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    @Override
    public JvmCrashLogs.JvmCrashLog build() {
      checkRequiredAttributes();
      return new ImmutableJvmCrashLog(contents, crashType);
    }

    private boolean contentsIsSet() {
      return (initBits & INIT_BIT_CONTENTS) == 0;
    }

    private boolean crashTypeIsSet() {
      return (initBits & INIT_BIT_CRASH_TYPE) == 0;
    }

    private static void checkNotIsSet(boolean isSet, String name) {
      if (isSet) throw new IllegalStateException("Builder of JvmCrashLog is strict, attribute is already set: ".concat(name));
    }

    private void checkRequiredAttributes() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if (!contentsIsSet()) attributes.add("contents");
      if (!crashTypeIsSet()) attributes.add("crashType");
      return "Cannot build JvmCrashLog, some of required attributes are not set " + attributes;
    }
  }

  @Generated(from = "JvmCrashLogs.JvmCrashLog", generator = "Immutables")
  public interface ContentsBuildStage {
    /**
     * Initializes the value for the {@link JvmCrashLogs.JvmCrashLog#contents() contents} attribute.
     * @param contents The value for contents 
     * @return {@code this} builder for use in a chained invocation
     */
    CrashTypeBuildStage contents(String contents);
  }

  @Generated(from = "JvmCrashLogs.JvmCrashLog", generator = "Immutables")
  public interface CrashTypeBuildStage {
    /**
     * Initializes the value for the {@link JvmCrashLogs.JvmCrashLog#crashType() crashType} attribute.
     * @param crashType The value for crashType 
     * @return {@code this} builder for use in a chained invocation
     */
    BuildFinal crashType(JvmCrashLogs.CrashType crashType);
  }

  @Generated(from = "JvmCrashLogs.JvmCrashLog", generator = "Immutables")
  public interface BuildFinal {
    /**
     * Builds a new {@link ImmutableJvmCrashLog ImmutableJvmCrashLog}.
     * @return An immutable instance of JvmCrashLog
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    JvmCrashLogs.JvmCrashLog build();
  }
}
