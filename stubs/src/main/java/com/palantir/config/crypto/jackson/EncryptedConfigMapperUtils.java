// Stand-in for an outside library: reads a config text with a given mapper, decrypting "${enc:...}" values when a key is set.
package com.palantir.config.crypto.jackson;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The key file, named by the system property {@value #KEY_FILE_PROPERTY}, holds {@code AES:<base64 key>}.
 * An encrypted value is {@code ${enc:<base64 of 12-byte IV followed by the AES-GCM ciphertext and tag>}}.
 * Without the property, the text is read as written and "${enc:...}" values stay unchanged.
 */
public final class EncryptedConfigMapperUtils {

    public static final String KEY_FILE_PROPERTY = "config.crypto.keyFile";

    private static final String KEY_PREFIX = "AES:";
    private static final Pattern ENCRYPTED_VALUE = Pattern.compile("\\$\\{enc:([^}]*)}");
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;

    private EncryptedConfigMapperUtils() {}

    /** Parses {@code text} into {@code type}; the mapper's own exceptions are thrown unchanged. */
    public static <T> T getConfig(String text, Class<T> type, ObjectMapper mapper) throws IOException {
        Optional<SecretKey> key = readKey();
        if (key.isEmpty() || !ENCRYPTED_VALUE.matcher(text).find()) {
            return mapper.readValue(text, type);
        }
        JsonNode tree = mapper.readTree(text);
        return mapper.treeToValue(decryptAll(tree, key.get()), type);
    }

    private static Optional<SecretKey> readKey() throws IOException {
        String keyFile = System.getProperty(KEY_FILE_PROPERTY);
        if (keyFile == null || keyFile.isBlank()) {
            return Optional.empty();
        }
        String content = Files.readString(Path.of(keyFile), StandardCharsets.UTF_8).trim();
        if (!content.startsWith(KEY_PREFIX)) {
            throw new IOException("The config key file must hold 'AES:<base64 key>'");
        }
        try {
            byte[] bytes = Base64.getDecoder().decode(content.substring(KEY_PREFIX.length()));
            return Optional.of(new SecretKeySpec(bytes, "AES"));
        } catch (IllegalArgumentException e) {
            throw new IOException("The config key is not valid base64", e);
        }
    }

    private static JsonNode decryptAll(JsonNode node, SecretKey key) throws IOException {
        if (node instanceof ObjectNode) {
            ObjectNode object = (ObjectNode) node;
            for (String name : ImmutableList.copyOf(object.fieldNames())) {
                object.set(name, decryptAll(object.get(name), key));
            }
        } else if (node instanceof ArrayNode) {
            ArrayNode array = (ArrayNode) node;
            for (int i = 0; i < array.size(); i++) {
                array.set(i, decryptAll(array.get(i), key));
            }
        } else if (node.isTextual()) {
            return TextNode.valueOf(decryptText(node.textValue(), key));
        }
        return node;
    }

    private static String decryptText(String text, SecretKey key) throws IOException {
        Matcher matcher = ENCRYPTED_VALUE.matcher(text);
        StringBuilder result = new StringBuilder();
        while (matcher.find()) {
            matcher.appendReplacement(result, Matcher.quoteReplacement(decrypt(matcher.group(1), key)));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    private static String decrypt(String encrypted, SecretKey key) throws IOException {
        try {
            byte[] bytes = Base64.getDecoder().decode(encrypted.trim());
            if (bytes.length < IV_LENGTH + TAG_BITS / Byte.SIZE) {
                throw new IOException("An encrypted config value is too short");
            }
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, bytes, 0, IV_LENGTH));
            return new String(cipher.doFinal(bytes, IV_LENGTH, bytes.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            // The value itself is not put in the message.
            throw new IOException("Cannot decrypt an encrypted config value", e);
        }
    }
}
