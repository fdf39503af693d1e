// Stand-in for EasyProtector's (com.lahm.library) emulator-check callback.
package com.lahm.library;

public interface EmulatorCheckCallback {
    void findEmulator(String emulatorInfo);
}
