/*
 * Renders a dialog body as three stacked parts: a header with a gradient icon, a caption and a
 * one-line heading; a rounded card holding a title, a description and a switch; and a
 * right-aligned button. The class keeps no state of its own. The switch shows the `checked` value
 * the instance was built with and passes each toggle to `onCheckedChange`, so the caller must
 * build a new instance with the updated value before the switch moves. The button forwards clicks
 * to `onButtonClick` and draws its label through ServerTitleRow. Colours come from AppColors and
 * all text from AppStrings.
 */
package llc.itdev.incy.presentation.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors
import llc.itdev.incy.ui.settings.ServerTitleRow

/**
 * Every constructor value is a private val that Build reads on each composition, so changing what
 * is shown means constructing a new instance.
 */
internal class ServerDialogContent(
    private val palette: AppColors,
    private val texts: AppStrings,
    private val checked: Boolean,
    private val onCheckedChange: (Boolean) -> Unit,
    private val onButtonClick: () -> Unit,
) {

    /**
     * Must be called from a composable context; each recomposition reads the palette and text
     * lookups again.
     */
    @Composable
    fun Build() {
        // Zero outer padding lets the header's full-width background reach the dialog edges.
        Column(
            modifier = Modifier.padding(0.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The header fills the width so its surface colour forms a full band, while its
            // children are centred horizontally.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(palette.surface())
                    .padding(vertical = 20.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The 48dp circle uses a gradient from accent to accentEnd, which by default runs
                // from the top-left corner to the bottom-right. The 24dp icon centred inside
                // leaves a 12dp ring of gradient on each side.
                Box(
                    modifier = Modifier
                        .size(48.dp)
                        .background(
                            brush = Brush.linearGradient(
                                listOf(
                                    palette.accent(),
                                    palette.accentEnd(),
                                ),
                            ),
                            shape = CircleShape,
                        ),
                    contentAlignment = Alignment.Center,
                ) {
                    // A null content description marks the icon as decorative, so accessibility
                    // services skip it.
                    Icon(
                        imageVector = Icons.Default.Settings,
                        contentDescription = null,
                        modifier = Modifier.size(24.dp),
                        tint = palette.iconTint(),
                    )
                }
                Spacer(modifier = Modifier.height(10.dp))

                Text(
                    text = texts.caption(),
                    color = palette.textSecondary(),
                    fontSize = 12.sp,
                )
                // The heading is capped at one line and ends in an ellipsis when too long. Its
                // 20dp side padding keeps the cut-off text away from the band's edges.
                Text(
                    text = texts.heading(),
                    modifier = Modifier.padding(horizontal = 20.dp),
                    color = palette.textPrimary(),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
            Column(
                modifier = Modifier.padding(horizontal = 20.dp, vertical = 16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Clip comes before background so the surface fill takes the 12dp rounded corners.
                // Padding comes after it, so the 14dp space is inside the filled area.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp))
                        .background(palette.surface())
                        .padding(14.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Weight 1f gives the text column all the width the switch does not use, so a
                    // long description wraps instead of pushing the switch out of the row.
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        Text(
                            text = texts.switchTitle(),
                            color = palette.textPrimary(),
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Medium,
                        )

                        Spacer(modifier = Modifier.height(2.dp))

                        Text(
                            text = texts.switchDescription(),
                            color = palette.textSecondary(),
                            fontSize = 11.sp,
                        )
                    }
                    // Only the thumb and track colours are overridden; the rest keep the theme defaults.
                    val colors = SwitchDefaults.colors(
                        checkedThumbColor = palette.iconTint(),
                        checkedTrackColor = palette.accent(),
                        uncheckedThumbColor = palette.textSecondary(),
                        uncheckedTrackColor = palette.surface(),
                    )

                    // The switch shows only the passed-in `checked` value and does not flip by
                    // itself.
                    androidx.compose.material3.Switch(
                        checked = checked,
                        onCheckedChange = onCheckedChange,
                        colors = colors,
                    )
                }
            }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp, vertical = 16.dp),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top,
            ) {
                // Content colour is fixed to white whatever the palette, so the label stays
                // readable only if the accent colour is dark enough.
                val colors = ButtonDefaults.buttonColors(
                    containerColor = palette.accent(),
                    contentColor = Color.White,
                )

                Button(
                    onClick = onButtonClick,
                    colors = colors,
                ) {
                    // The button label comes from ServerTitleRow, built from the same texts on
                    // every recomposition.
                    ServerTitleRow(texts).run { invoke() }
                }
            }
        }
    }
}
