// Stand-in for Nokia's UI API class com.nokia.mid.ui.FullCanvas, which no package registry serves.
// It holds only what the game uses: a Canvas that covers the whole screen (176x208).
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Unlike Nokia's class, defines no soft-key constants.
 */
public abstract class FullCanvas extends Canvas
{
    protected FullCanvas()
    {
        // without it MicroEmulator leaves room for the soft-key labels (176x176)
        setFullScreenMode(true);
    }
}
