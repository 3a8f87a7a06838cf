// Stand-in for a compiled string-concatenation helper whose name was hidden.
package unnamed;

public final class CommandFormatter {
    private CommandFormatter() {
    }

    public static String formatCommand(String mode, String pid) {
        return mode + pid;
    }
}
