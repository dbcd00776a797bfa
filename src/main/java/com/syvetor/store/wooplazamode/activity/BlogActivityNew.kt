/*
 * Displays one blog post passed as a Serializable intent extra, with its title as plain text and
 * its content rendered from HTML under a toolbar. newIntent is the way to build the launching
 * intent with the matching extra key.
 */
package com.syvetor.store.wooplazamode.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.widget.TextView

import com.syvetor.store.wooplazamode.R
import com.syvetor.store.wooplazamode.model.BlogPost

/**
 * Shows one blog post (title and HTML content) carried in the intent.
 */
class BlogActivityNew : CustomActivity() {

    enum class BlogType(val json: String) {
        POSTS("posts"), CATEGORIES("categories");

        companion object {
            /**
             * Matches on the JSON text, and anything unknown or null falls back to POSTS, so
             * fromString("categories") gives CATEGORIES and fromString("x") gives POSTS.
             */
            fun fromString(s: String?): BlogType = values().find { it.json == s } ?: POSTS
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_blog)
        // A missing extra yields null, which leaves the title empty and renders an empty string as
        // content.
        val post = intent.getSerializableExtra(EXTRA_POST) as BlogPost?
        setupToolbar(getString(R.string.blog))
        findViewById<TextView>(R.id.post_title).text = post?.title
        findViewById<TextView>(R.id.post_content).text = Html.fromHtml(post?.content ?: "")
    }

    companion object {
        const val EXTRA_POST = "post"

        fun newIntent(context: Context, post: BlogPost?): Intent =
            Intent(context, BlogActivityNew::class.java).putExtra(EXTRA_POST, post)
    }
}
