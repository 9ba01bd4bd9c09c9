/*
 * Supplies fixed composable content for a routing settings list as properties of one object, so
 * each lambda is built once and the same instance goes to every caller. Two take a LazyItemScope
 * and emit a 50.dp spacer. Three take no arguments and draw a Material icon.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Cached lambdas for RoutingSettingsScreen.
 * Holds composables that capture no state, so one instance is reused.
 */
object RoutingSettingsSingletons {

    // First spacer
    val routingSpacerLambda1 = @Composable { _: LazyItemScope ->
        Spacer(Modifier.height(50.dp))
    }

    // Second spacer
    val routingSpacerLambda2 = @Composable { _: LazyItemScope ->
        Spacer(Modifier.height(50.dp))
    }

    // Icon lambdas
    val editIconLambda = @Composable { Icon(Icons.Default.Edit, null) }
    /**
     * Passing null as contentDescription marks the icon as decorative, so any spoken label must
     * come from the enclosing control.
     */
    val copyIconLambda = @Composable { Icon(Icons.Default.ContentCopy, null) }
    /**
     * Having no parameters, it fits any no-argument composable slot.
     */
    val shareIconLambda = @Composable { Icon(Icons.Default.Share, null) }
}
