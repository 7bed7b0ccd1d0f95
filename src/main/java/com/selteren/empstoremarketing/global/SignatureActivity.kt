/*
 * SignatureActivity adds a SignaturePad built in code into fl_signature_pad and wires two buttons:
 * Clear wipes the pad, Save sends its bitmap through CUC.saveImage and returns the file path with
 * RESULT_OK. The pad draws finished strokes into its own Canvas over a bitmap that onSizeChanged
 * creates, and isEmpty tracks whether any stroke has reached that bitmap.
 */
package com.selteren.empstoremarketing.global

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import com.selteren.customviewwithfont.KartfillerButton
import com.selteren.empstoremarketing.R

/**
 * Lets the owner sign with a finger. Save writes the signature to a file and returns its path
 * under "siganture_path"; an empty pad is refused.
 */
class SignatureActivity : AppCompatActivity() {

    private var signaturePad: SignaturePad? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signature)

        signaturePad = SignaturePad(this)
        findViewById<FrameLayout>(R.id.fl_signature_pad).addView(signaturePad)

        findViewById<KartfillerButton>(R.id.btn_signature_clear).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                signaturePad!!.clear()
            }
        })

        findViewById<KartfillerButton>(R.id.btn_signature_save).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // isEmpty turns false only when a stroke ends with ACTION_UP after the pad has
                // been sized.
                if (signaturePad!!.isEmpty) {
                    CUC.displayToast(this@SignatureActivity, 1, getString(R.string.signature_empty))
                } else {
                    // bitmap!! holds here: isEmpty goes false only when canvas exists, and canvas
                    // is made together with bitmap.
                    val path = CUC.saveImage(this@SignatureActivity, signaturePad!!.bitmap!!)
                    val intent = Intent()
                    // The caller must read the path back under this exact key.
                    intent.putExtra("siganture_path", path)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
        })
    }

    /**
     * Draws the finger's strokes onto a white bitmap the size of the view. Each finished stroke is
     * kept in the bitmap; the stroke in progress is drawn from the path.
     */
    inner class SignaturePad(context: Context) : View(context) {

        private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        private val path = Path()
        private var canvas: Canvas? = null
        var bitmap: Bitmap? = null
        var isEmpty = true

        init {
            paint.color = Color.BLACK
            paint.style = Paint.Style.STROKE
            paint.strokeJoin = Paint.Join.ROUND
            paint.strokeCap = Paint.Cap.ROUND
            paint.strokeWidth = 6f
        }

        override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
            super.onSizeChanged(w, h, oldw, oldh)
            // A zero size is skipped; a real resize starts a fresh white bitmap, dropping earlier
            // strokes and setting isEmpty back to true.
            if (w > 0 && h > 0) {
                bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
                canvas = Canvas(bitmap!!)
                canvas!!.drawColor(Color.WHITE)
                isEmpty = true
            }
        }

        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            // The saved strokes are drawn first, then the live path on top of them.
            bitmap?.let { canvas.drawBitmap(it, 0f, 0f, null) }
            canvas.drawPath(path, paint)
        }

        override fun onTouchEvent(event: MotionEvent): Boolean {
            val x = event.x
            val y = event.y
            when (event.action) {
                MotionEvent.ACTION_DOWN -> path.moveTo(x, y)
                MotionEvent.ACTION_MOVE -> path.lineTo(x, y)
                MotionEvent.ACTION_UP -> {
                    path.lineTo(x, y)
                    if (canvas != null) {
                        canvas!!.drawPath(path, paint)
                        isEmpty = false
                    }
                    // The finished stroke now lives in the bitmap, so the path is cleared to keep
                    // onDraw from painting it twice.
                    path.reset()
                }
                else -> return false
            }
            invalidate()
            return true
        }

        fun clear() {
            path.reset()
            // Painting white over the existing bitmap keeps its size, so no new bitmap is needed.
            canvas?.drawColor(Color.WHITE)
            isEmpty = true
            invalidate()
        }
    }
}
