package llc.itdev.incy.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import llc.itdev.incy.presentation.localization.AppStrings

internal class EndLabelContent(private val viewModel: AppStrings) :
    Function3<RowScope, Composer?, Int, Unit> {
    public override fun invoke(
        p1: RowScope,
        p2: Composer?,
        p3: Int,
    ) {
        // This is the end-slot counterpart of StartLabelContent and shows endLabel from the same
        // strings.
        Text(text = viewModel.endLabel())
    }
}
