/*
 * Replacement for the VPN engine's log screen (the Clash app's LogcatActivity, not served): it
 * shows the app's Clash log lines, which ClashLogManager posts to the stand-in LogcatService, in
 * the app's design_logcat layout through the app's own binding classes; each new line reaches the
 * list through the app's LogMessageListener while the screen is open. Its close button ends the
 * screen.
 */
package com.github.kr328.clash

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.aerofleck.odyssey.R
import com.calvenia.vpn.DataBinderMapperImpl
import com.calvenia.vpn.databinding.AdapterLogMessageBinding
import com.calvenia.vpn.databinding.DesignLogcatBinding
import com.calvenia.vpn.manager.clash.ClashLogManager
import com.github.kr328.clash.core.model.LogMessage
import com.github.kr328.clash.design.LogMessageListener
import com.github.kr328.clash.design.LogcatDesign
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class LogcatActivity : Activity() {
    private val mapper = DataBinderMapperImpl()
    val design = LogcatDesign()
    private val adapter = Adapter()
    private var service: LogcatService? = null

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            val logcat = (binder as? LogcatService.Local)?.service ?: return
            service = logcat
            // From now on ClashLogObserver posts every Clash log line to this service.
            ClashLogManager.getInstance().logcatService = logcat
            adapter.show(logcat.d.follow(LogMessageListener(design, this@LogcatActivity)))
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            service = null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = layoutInflater.inflate(R.layout.design_logcat, null)
        val binding = mapper.getDataBinder(null, root, R.layout.design_logcat) as DesignLogcatBinding
        binding.setDesign(design)
        // The lines stream in: the close button shows, delete and export stay hidden.
        binding.enableSelectionMode()
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = adapter
        setContentView(root)

        // Started as well as bound, so the service keeps collecting lines after the screen closes.
        val intent = Intent(this, LogcatService::class.java)
        startService(intent)
        bindService(intent, connection, BIND_AUTO_CREATE)

        design.launch {
            for (request in design.c.channel) {
                if (request == LogcatDesign.Request.Close) finish()
            }
        }
    }

    override fun onDestroy() {
        service?.d?.follow(null)
        design.cancel()
        unbindService(connection)
        super.onDestroy()
    }

    /** Appends one line to the list. */
    fun add(message: LogMessage) = adapter.add(message)

    private inner class Holder(val binding: AdapterLogMessageBinding) : RecyclerView.ViewHolder(binding.root)

    private inner class Adapter : RecyclerView.Adapter<Holder>() {
        private val messages = mutableListOf<LogMessage>()

        fun show(lines: List<LogMessage>) {
            messages.clear()
            messages.addAll(lines)
            notifyDataSetChanged()
        }

        fun add(message: LogMessage) {
            messages.add(message)
            notifyItemInserted(messages.size - 1)
        }

        override fun getItemCount() = messages.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_log_message, parent, false)
            return Holder(mapper.getDataBinder(null, view, R.layout.adapter_log_message) as AdapterLogMessageBinding)
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            holder.binding.setLogMessage(messages[position])
            holder.binding.executePendingBindings()
        }
    }
}
