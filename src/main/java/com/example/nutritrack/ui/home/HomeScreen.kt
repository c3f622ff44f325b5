/*
 * Builds the start screen from the view model's flows: the selected user, today's summary, that
 * user's goals, the offline flag and the two flags behind the update dialog. Each entry in
 * UserPreferences.USERS gets a chip that calls selectUser. Totals are paired with goals in a fixed
 * list of seven rows, and a fixed list of labelled routes becomes one button each that hands its
 * route to onNavigate. The update dialog sits outside the Scaffold and shows while an update is
 * available and it has not been dismissed.
 */
package com.example.nutritrack.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.example.nutritrack.ui.navigation.Routes
import com.example.nutritrack.ui.scanner.ScannerMode
import com.example.nutritrack.ui.theme.userAccentColor
import com.example.nutritrack.util.UserPreferences
import com.example.nutritrack.util.toCommaString

/**
 * Start screen: the selected user with a switch between USERS, today's totals against that user's
 * goals, an offline sign, the update dialog, and a button to each other screen.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeScreen(
    onNavigate: (String) -> Unit,
    viewModel: HomeViewModel = hiltViewModel()
) {
    val selectedUser by viewModel.selectedUser.collectAsState()
    val summary by viewModel.summary.collectAsState()
    val goals by viewModel.goals.collectAsState()
    val isOffline by viewModel.isOffline.collectAsState()
    val updateAvailable by viewModel.updateAvailable.collectAsState()
    val updateDialogDismissed by viewModel.updateDialogDismissed.collectAsState()
    // Collected only so that the periodic server pull runs while this screen is shown.
    viewModel.syncPulse.collectAsState()

    // Each row holds the label, today's total and the goal. The label also picks the unit below,
    // so renaming the calorie label would switch its unit to g.
    val totals = listOf(
        Triple("Kalorid", summary.totalCalories, goals.calories),
        Triple("Valk", summary.totalProtein, goals.protein),
        Triple("Süsivesikud", summary.totalCarbs, goals.carbs),
        Triple("Rasv", summary.totalFat, goals.fat),
        Triple("Küllastunud rasv", summary.totalSaturatedFat, goals.saturatedFat),
        Triple("Kiudained", summary.totalFiber, goals.fiber),
        Triple("Sool", summary.totalSalt, goals.salt)
    )
    // Both scanner entries fill the {mode} placeholder of Routes.SCANNER with a ScannerMode name,
    // so one route opens the scanner in either log or database mode.
    val links = listOf(
        "Otsi toitu" to Routes.SEARCH,
        "Skanneeri ja logi" to Routes.SCANNER.replace("{mode}", ScannerMode.LOG_TO_DIARY.name),
        "Skanneeri andmebaasi" to Routes.SCANNER.replace("{mode}", ScannerMode.ADD_TO_DATABASE.name),
        "Päevik" to Routes.DAILY_LOG,
        "Toiduandmebaas" to Routes.FOOD_DATABASE,
        "Soovitused" to Routes.SUGGESTIONS,
        "Seaded" to Routes.SETTINGS
    )

    Scaffold(
        topBar = { TopAppBar(title = { Text("NutriTrack") }) }
    ) { padding ->
        Column(
            modifier = Modifier
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // The offline row appears only while isOffline is true. Its icon has no content
            // description because the text beside it carries the message.
            if (isOffline) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Icon(Icons.Default.CloudOff, contentDescription = null, tint = MaterialTheme.colorScheme.error)
                    Text("Ühenduseta: serveriga ei saa ühendust", color = MaterialTheme.colorScheme.error)
                }
            }
            Text("Kasutaja: $selectedUser", style = MaterialTheme.typography.titleMedium)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Each user gets one chip, and only the chip equal to selectedUser is marked. Its
                // selected colour comes from userAccentColor for that user.
                UserPreferences.USERS.forEach { user ->
                    FilterChip(
                        selected = user == selectedUser,
                        onClick = { viewModel.selectUser(user) },
                        label = { Text(user) },
                        colors = FilterChipDefaults.filterChipColors(selectedContainerColor = userAccentColor(user))
                    )
                }
            }
            Text("Täna", style = MaterialTheme.typography.titleMedium)
            // The total is formatted with toCommaString while the goal uses its plain string form.
            // The unit is kcal only for the calorie label and g for every other row.
            totals.forEach { (label, total, goal) ->
                Text("$label: ${total.toCommaString()} / $goal ${if (label == "Kalorid") "kcal" else "g"}")
            }
            // The buttons keep the order of links, and each one passes its route string unchanged
            // to onNavigate.
            links.forEach { (label, route) ->
                OutlinedButton(onClick = { onNavigate(route) }, modifier = Modifier.fillMaxWidth()) {
                    Text(label)
                }
            }
        }
    }

    // Dismissing is kept only in the view model, so the dialog can show again in a new instance.
    if (updateAvailable && !updateDialogDismissed) {
        // Both ways of closing, tapping outside and the button, call dismissUpdateDialog. The
        // dialog stays hidden once updateDialogDismissed is true.
        AlertDialog(
            onDismissRequest = { viewModel.dismissUpdateDialog() },
            title = { Text("Uuendus saadaval") },
            text = { Text("Serveris on rakenduse uuem versioon. Palun uuenda rakendust.") },
            confirmButton = {
                TextButton(onClick = { viewModel.dismissUpdateDialog() }) { Text("Sulge") }
            }
        )
    }
}
