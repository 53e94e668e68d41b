// Stand-in for an outside library: the failure of a remote call made by an HTTP client.
package com.palantir.dialogue;

public class DialogueException extends RuntimeException {}
