/*
 * Wraps the profile-name and global-proxy fields in an EditorSection titled "Basic", passing both
 * caller-owned states straight to BasicSectionFieldsContent.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun LazyItemScope.BasicSectionContent(
    profileName: MutableState<String>,
    globalProxy: MutableState<Boolean>
) {
    EditorSection(title = "Basic") {
        BasicSectionFieldsContent(profileName, globalProxy)
    }
}
