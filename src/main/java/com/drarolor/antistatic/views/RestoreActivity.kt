/*
 * Displays the saved restoration history as a list that can be narrowed to all, system or user
 * apps through three tabs. onCreate binds the views, hides the revert and cancel buttons, builds
 * the tabs, attaches a RestoreTabListener and then calls loadRecords. loadRecords reads the
 * history, fills in display names, stores the result in records and calls applyFilter. applyFilter
 * filters records by currentFilter, sorts them and submits them to the adapter. updateEmptyState
 * swaps between the list and the empty view.
 */
package com.drarolor.antistatic.views

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adb.AdbDebloatServer
import app.adb.AppLabelResolver
import app.adb.RestorationHistory
import androidx.appcompat.app.AppCompatActivity
import app.listeners.RestoreFilter
import app.listeners.RestoreTabListener
import app.pool.SortComparator
import app.ui.common.NavigationClickListener
import app.ui.restore.AppListAdapter
import app.util.AppItemCallback
import com.drarolor.antistatic.models.RestorationRecord
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.tabs.TabLayout

class RestoreActivity : AppCompatActivity() {

    lateinit var recyclerView: RecyclerView
    lateinit var adapter: AppListAdapter
    lateinit var tabLayout: TabLayout
    lateinit var emptyState: View
    /**
     * Unfiltered history set by loadRecords. applyFilter derives each visible list from it, and
     * updateEmptyState checks it, so a tab whose filter matches nothing still shows the tabs.
     */
    var records: List<RestorationRecord> = emptyList()
    /**
     * Starts at ALL, matching the first tab added in onCreate, and applyFilter reads it on every
     * call.
     */
    var currentFilter: RestoreFilter = RestoreFilter.ALL

    companion object {
        const val DEFAULT_FILTER_MODE = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.drarolor.antistatic.R.layout.activity_list)

        recyclerView = findViewById(com.drarolor.antistatic.R.id.app_recycler_view)
        tabLayout = findViewById(com.drarolor.antistatic.R.id.tab_layout)
        emptyState = findViewById(com.drarolor.antistatic.R.id.empty_state_layout)

        // The safe calls leave things unchanged if either button is absent from the layout.
        findViewById<View>(com.drarolor.antistatic.R.id.revert_last_operation_button)?.visibility = View.GONE
        findViewById<View>(com.drarolor.antistatic.R.id.cancel_action_button)?.visibility = View.GONE
        findViewById<MaterialToolbar>(com.drarolor.antistatic.R.id.toolbar).setNavigationOnClickListener(
            NavigationClickListener(this, 2)
        )

        adapter = AppListAdapter(AppItemCallback(this, 1))
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter

        // Clears any tabs declared in the layout so that only the three below exist, in All,
        // System, User order.
        tabLayout.removeAllTabs()

        val tab1 = tabLayout.newTab()
        tab1.setText(com.drarolor.antistatic.R.string.restore_tab_all)
        tabLayout.addTab(tab1)

        val tab2 = tabLayout.newTab()
        tab2.setText(com.drarolor.antistatic.R.string.restore_tab_system)
        tabLayout.addTab(tab2)

        val tab3 = tabLayout.newTab()
        tab3.setText(com.drarolor.antistatic.R.string.restore_tab_user)
        tabLayout.addTab(tab3)

        val listener = RestoreTabListener(this)
        tabLayout.addOnTabSelectedListener(listener)

        // Called last because it reaches applyFilter and updateEmptyState, which use the lateinit
        // views and the adapter assigned above.
        loadRecords()
    }

    fun applyFilter() {
        val filtered = when (currentFilter) {
            RestoreFilter.ALL -> records
            // Each record falls into exactly one of SYSTEM or USER, depending on its isSystemApp
            // flag.
            RestoreFilter.SYSTEM -> records.filter { it.isSystemApp }
            RestoreFilter.USER -> records.filterNot { it.isSystemApp }
        }
        adapter.submitList(filtered.sortedWith(SortComparator(2)))
        updateEmptyState()
    }

    fun loadRecords() {
        var list = RestorationHistory.loadHistory(this) as List<RestorationRecord>
        val labelMap = AdbDebloatServer
            .getInstance(applicationContext)
            .loadDebloatList()
        // A stored name is kept unless it is blank, equals the package name, or equals its last
        // dot segment. For example, package com.example.camera with the stored name camera gets
        // the resolved label instead.
        list = list.map { rec ->
            val resolved = AppLabelResolver.loadAppInfo(this, rec.packageName, labelMap[rec.packageName], null)
            // Replace the stored name when it is empty or only mirrors the package name
            if (rec.appName.isBlank() || rec.appName == rec.packageName ||
                rec.appName == rec.packageName.substringAfterLast(".")
            ) {
                // The record is copied only when the label differs, and otherwise the original
                // record is reused.
                if (resolved.name != rec.appName) {
                    rec.copy(appName = resolved.name!!)
                } else {
                    rec
                }
            } else {
                rec
            }
        }
        records = list
        applyFilter()
        updateEmptyState()
    }

    fun updateEmptyState() {
        if (records.isEmpty()) {
            emptyState.visibility = View.VISIBLE
            recyclerView.visibility = View.GONE
            tabLayout.visibility = View.GONE
        } else {
            emptyState.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE
            tabLayout.visibility = View.VISIBLE
        }
    }
}
