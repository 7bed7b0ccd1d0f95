/*
 * A screen that only inflates activity_find_coustomer as its layout, with no further setup.
 */
package com.selteren.empstoremarketing

import android.os.Bundle
import android.support.v7.app.AppCompatActivity

class FindCoustomerActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_find_coustomer)
    }
}
