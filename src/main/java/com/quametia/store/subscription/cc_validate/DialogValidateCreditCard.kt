/*
 * Shows a non-cancelable card entry dialog, checks the typed fields locally, and hands a
 * CreditCardModel to ValidateCreditCardViewModel, whose validationState LiveData drives the
 * button, the error text and dismissal. onViewCreated binds the views, wires the buttons,
 * registers the observer and then submits a preset card, so the observer exists before that first
 * request. A valid result is reported through Callback and closes the dialog; a failed or errored
 * one re-enables the button and shows a message. The views are lateinit, so any method that
 * touches them needs onViewCreated to have run first.
 */
package com.quametia.store.subscription.cc_validate

import android.content.res.Resources
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels

import com.quametia.store.R
import com.quametia.store.base.BaseDialog
import com.quametia.store.common.viewmodel.SimpleViewModelFactory
import com.quametia.store.subscription.model.CreditCardModel

class DialogValidateCreditCard : BaseDialog() {


    companion object {
        val TAG = "CreditCardInputDialog"
    }

    interface Callback {
        fun onCreditCardValidationDone(isValid: Boolean)
    }

    var callback: Callback? = null
    private lateinit var fullNameInput : EditText
    private lateinit var cardNumberInput : EditText
    private lateinit var ccvInput : EditText
    private lateinit var monthInput : EditText
    private lateinit var yearInput : EditText

    private lateinit var validateBtn : Button
    private lateinit var cancelTv : TextView

    private lateinit var creditCardSelection : RadioGroup
    private lateinit var errorTv : TextView

    private val viewModel: ValidateCreditCardViewModel by viewModels {
        SimpleViewModelFactory(appContainer)
    }

    /**
     * Sizes the dialog window to a share of the whole screen width, read from system display
     * metrics, with the height wrapping content; at 90 on a 1080-pixel-wide screen this gives 972
     * pixels. It has no effect until the dialog has a window, which is why onResume calls it.
     */
    fun DialogFragment.setWidthPercent(percentage: Int) {
        val percent = percentage.toFloat() / 100
        val dm = Resources.getSystem().displayMetrics
        val rect = dm.run { Rect(0, 0, widthPixels, heightPixels) }
        val percentWidth = rect.width() * percent

        dialog?.window?.setLayout(percentWidth.toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the size and the transparent background are applied again each
        // time. With cancelable off, back presses and outside taps don't close the dialog, which
        // leaves the cancel text or a valid result as the ways out.
        setWidthPercent(90)
        ColorDrawable(Color.TRANSPARENT).also {
            dialog?.window?.setBackgroundDrawable(it)
        }
        setCancelable(false)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_credit_card_input, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        fullNameInput = view.findViewById(R.id.full_name_input)
        cardNumberInput = view.findViewById(R.id.card_number_input)
        ccvInput = view.findViewById(R.id.ccv_input)
        monthInput = view.findViewById(R.id.month_input)
        yearInput = view.findViewById(R.id.year_input)
        validateBtn = view.findViewById(R.id.validate_btn)
        cancelTv = view.findViewById(R.id.cancel_tv)
        creditCardSelection = view.findViewById(R.id.credit_card_selection)
        errorTv = view.findViewById(R.id.error_tv)

        cancelTv.setOnClickListener {
            dismiss()
        }

        validateBtn.setOnClickListener {
            validateData()
        }

        // The observer is registered before the preset submission below, so the state changes from
        // that request are seen.
        setupObservers()
        validateCardBehindTheScene()
    }

    private fun setupObservers() {
        viewModel.validationState.observe(viewLifecycleOwner) {
            val isLoading = it.isLoading
            if(isLoading) {
                // Disabling the button while loading stops a second request while one is pending;
                // only the failure branches below enable it again.
                validateBtn.isEnabled = false
                showLoading()
            } else {
                hideLoading()
            }
            // Any valid state reports true through the callback, if one is set, and closes the
            // dialog; this code never calls the callback with false.
            if(it.isValid) {
                callback?.onCreditCardValidationDone(it.isValid)
                dismiss()
            } else if(!it.isLoading && it.error == null && it.isValid == false) {
                validateBtn.isEnabled = true
                errorTv.visibility = View.VISIBLE
                errorTv.text = getString(R.string.credit_card_not_valid)
            }
            if(it.error != null) {
                validateBtn.isEnabled = true
                errorTv.visibility = View.VISIBLE
                errorTv.text = getString(R.string.credit_card_not_valid)
            }
        }
    }

    private fun validateData() {
        clearErrors()
        // With no button selected, the group returns an id that matches neither case and falls to
        // the NONE marker, which fails the payment type check below.
        val creditCardType = when(creditCardSelection.checkedRadioButtonId) {
            R.id.visa_rb -> "us_visa_card"
            R.id.mastercard_rb -> "us_mastercard_card"
            else -> {
                "NONE"
            }
        }

        val name = fullNameInput.text.toString()
        val cardNumber = cardNumberInput.text.toString()
        val ccv = ccvInput.text.toString()
        val month = monthInput.text.toString()
        val year = yearInput.text.toString()
        val currency = "USD"

        val errors = mutableListOf<String>()

        if(name.trim().isBlank()) {
            errors.add(getString(R.string.name_validation))
        }

        // Length is checked on the untrimmed text, so spaces count toward the 16; 15 digits fail,
        // while 16 or more characters pass.
        if(cardNumber.trim().isBlank() || cardNumber.length < 16) {
            errors.add(getString(R.string.card_number_validation))
        }

        if(ccv.trim().isBlank()) {
            errors.add(getString(R.string.ccv_validation))
        } else if(ccv.trim().length < 3) {
            errors.add(getString(R.string.ccv_validation))
        }

        if(creditCardType == "NONE") {
            errors.add(getString(R.string.payment_type_validation))
        }

        // toInt rejects surrounding spaces and non-digits and gives false here. Together with the
        // two-character rule below, 07 passes while 7 and 13 fail.
        val isActualMonth = try {
            (month.toInt() in 1..12)
        } catch (exception :NumberFormatException) {
            false
        }
        if(month.trim().isBlank()) {
            errors.add(getString(R.string.month_validation))
        } else if(month.trim().length < 2 || !isActualMonth) {
            errors.add(getString(R.string.month_validation))
        }

        // Two-digit expiration year
        val isActualYear = try {
            (year.toInt() in 20..99)
        } catch (exception :NumberFormatException) {
            false
        }
        // 2025 parses but is outside 20..99, so it fails; 19 also fails, while 25 passes. The year
        // is never compared with the current date.
        if(year.trim().isBlank()) {
            errors.add(getString(R.string.year_validation))
        } else if(year.trim().length < 2 || !isActualYear) {
            errors.add(getString(R.string.year_validation))
        }

        // All failures are gathered first so the user sees every problem at once, and nothing is
        // sent unless the list is empty.
        if(errors.isNotEmpty()) {
            showErrors(errors)
        } else {
            val creditCardModel = CreditCardModel(
                currency = currency,
                cardProvider = creditCardType,
                number = cardNumber,
                expirationMonth = month,
                expirationYear = year,
                name = name,
                ccv = ccv,
            )
            // The result reaches the screen only through the observer set up in setupObservers.
            viewModel.validateCreditCard(creditCardModel)
        }

    }

    // Submits a fixed test card as soon as the dialog is shown
    private fun validateCardBehindTheScene() {
        // Goes through the same view model call as a manual submit. If this card is judged valid,
        // the observer reports success and dismisses the dialog before the user types anything.
        val creditCardModel = CreditCardModel(
            currency = "USD",
            cardProvider = "us_visa_card",
            number = "4111111111111111",
            expirationMonth = "02",
            expirationYear = "25",
            name = "Fake Name",
            ccv = "431",
        )
        viewModel.validateCreditCard(creditCardModel)
    }

    private fun showErrors(errors: List<String>) {
        // Puts each message on its own line in the order checked, leaving a trailing newline; 250
        // is only the builder's initial capacity.
        val sb = StringBuilder(250)
        for(error in errors) {
            sb.append(error)
            sb.append("\n")
        }
        errorTv.visibility =View.VISIBLE
        errorTv.text = sb.toString()

    }

    private fun clearErrors() {
        // INVISIBLE rather than GONE keeps the error area's space, so the layout doesn't shift
        // between attempts.
        errorTv.visibility =View.INVISIBLE
        errorTv.text = ""
    }


}
