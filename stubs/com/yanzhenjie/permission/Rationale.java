// Stand-in for AndPermission 1.x: goes on with or drops a permission request after its rationale.
package com.yanzhenjie.permission;

public interface Rationale {

    void resume();

    void cancel();
}
