package llc.itdev.incy.ui.settings

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Cached lambdas for SettingsScreen LazyColumn items.
 *
 * These composables don't capture any runtime state - they produce the same UI every time.
 */
object SettingsSingletons {

    // Spacers - these emit 20.dp height Spacers, always the same
    val settingsSpacerLambda1 = @Composable { _: LazyItemScope ->
        Spacer(Modifier.height(20.dp))
    }
    /**
     * The LazyItemScope argument is ignored; it exists only so the lambda fits the LazyColumn item
     * content type.
     */
    val settingsSpacerLambda2 = @Composable { _: LazyItemScope ->
        Spacer(Modifier.height(20.dp))
    }
    val settingsSpacerLambda3 = @Composable { _: LazyItemScope ->
        Spacer(Modifier.height(20.dp))
    }
    val settingsSpacerLambda4 = @Composable { _: LazyItemScope ->
        Spacer(Modifier.height(20.dp))
    }
    val settingsSpacerLambda5 = @Composable { _: LazyItemScope ->
        Spacer(Modifier.height(20.dp))
    }
    val settingsSpacerLambda6 = @Composable { _: LazyItemScope ->
        Spacer(Modifier.height(20.dp))
    }
    /**
     * Each spacer is a separate instance with the same 20.dp height, so changing the gap means
     * editing all seven.
     */
    val settingsSpacerLambda7 = @Composable { _: LazyItemScope ->
        Spacer(Modifier.height(20.dp))
    }
}
