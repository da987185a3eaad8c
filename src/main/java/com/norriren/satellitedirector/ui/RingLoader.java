/*
 * Thread that runs Globe.loadCountries for the globe it was created with, so that call happens off
 * the thread that starts it.
 */
package com.norriren.satellitedirector.ui;

final class RingLoader extends Thread {
    
    final Globe owner;
    
    RingLoader(Globe globe) {
        super();
        owner = globe;
    }

    @Override
    public final void run() {
        Globe.loadCountries(owner);
    }
}
