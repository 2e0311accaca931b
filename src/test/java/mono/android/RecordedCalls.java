package mono.android;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

/** Reads the calls that reached the managed side, for the tests. */
public final class RecordedCalls {
  private RecordedCalls() {}

  /** The names of the recorded calls, in order; each must have reached the given managed type. */
  public static List<String> methods(String type) {
    List<String> names = new ArrayList<>();
    for (Runtime.Call call : Runtime.calls) {
      assertEquals(type, call.managedType);
      names.add(call.method);
    }
    return names;
  }
}
