/*
 * Turns the result of runtime permission request code 1 into one boolean for the public callback:
 * false as soon as any entry is denied, otherwise true when at least one entry came back. Other
 * request codes are only passed to the superclass.
 */
package app.ui.permission;

import android.content.pm.PackageManager;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class PermissionFragment extends Fragment {

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NotNull String[] permissions, @NotNull int[] grantResults) {
        Intrinsics.checkNotNullParameter(permissions, "permissions");
        Intrinsics.checkNotNullParameter(grantResults, "grantResults");
        if(requestCode==1)
        {
            // Collects denied names, but the check below returns on the first one, so the list
            // never holds more than one entry.
            List<String> deniedPermissions = new ArrayList<>();
            int size = grantResults.length;
            for(int i = 0 ; i < size ; i++)
            {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissions.add(permissions[i]);
                }
                // Stops at the first denial and reports FALSE. An empty grantResults array skips
                // the loop and reports FALSE.
                if(!deniedPermissions.isEmpty())
                {
                    Function1<? super Boolean,Unit> callback;
                    if( (callback = this.callback) != null)
                        callback.invoke(Boolean.FALSE);
                    return;
                }
            }
            // Reached only when every entry was granted; for example, three granted entries give
            // size 3 and report TRUE.
            Function1<? super Boolean,Unit> callback;
            if( (callback = this.callback) != null)
                callback.invoke(Boolean.valueOf(size > 0));
        }

        // A denial returns early, so code 1 reaches the superclass only when nothing was denied.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Callback the result of grant permissions
     */
    public Function1<? super Boolean,Unit> callback ;

}
