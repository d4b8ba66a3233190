package start;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

/** The start command as CI runs it: the example script, every case answered without an error. */
@RunWith(RobolectricTestRunner.class)
public class StartScriptTest {
    @Test
    public void exampleScriptRunsWithoutErrors() throws Exception {
        List<String> printed = new ScriptPlayer().play(Files.readAllLines(Paths.get("scripts/start.script")));
        assertEquals(List.of(), printed.stream()
                .filter(line -> line.startsWith("no handler") || line.startsWith("reply ") && line.contains(": error "))
                .collect(Collectors.toList()));
    }
}
