package app.core

/**
 * The dialog that reports a finished step (a closed loan, an approved disbursal): the same
 * arguments, OK button and confirm action as [AttemptsDialog].
 */
class OtpSuccessDialog : AttemptsDialog()
