package com.pelranix.sdmv2;

import com.pelranix.sdmv2.sdm.AppController;

/** The app's Application for tests: each test starts with a fresh database (the app keeps its handler in a static field). */
public class TestApp extends AppController {
    @Override
    public void onCreate() {
        App.freshDatabase();
        super.onCreate();
    }
}
