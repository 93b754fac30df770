/*
 * Fills a vehicle header with the description, plate and photo. Any occurrence of the plate is
 * stripped from the description, and a round one-letter avatar is drawn as a fallback image. When
 * the vehicle has a picture, Picasso loads it and shows the avatar as its placeholder. The two
 * overloads differ only in how a relative picture path is resolved: against an explicit
 * pictureUrl, or against the base URL of an AuthApiClient application.
 */
package info.obvobex.lib.refuels.ui

import android.app.Application
import android.content.Context
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView
import com.amulyakhare.textdrawable.TextDrawable
import com.amulyakhare.textdrawable.util.ColorGenerator
import com.squareup.picasso.Picasso
import info.obvobex.lib.auth.AuthApiClient
import info.obvobex.lib.refuels.models.Vehicle

class VehicleUiHelper {


	companion object {
		fun populateView(context: Context, txtDescription: TextView, txtPlate: TextView,
		                 imgPhoto: ImageView, vehicle: Vehicle, pictureUrl: String) {

			var description = vehicle.description
			val plate = vehicle.license_plate

			// For example, description "Red Sedan ABC123" with plate "ABC123" shows "Red Sedan"; a
			// description equal to the plate is kept so it does not go blank.
			if (!TextUtils.isEmpty(description) && !TextUtils.isEmpty(plate)
				&& description.contains(plate) && description != plate) {
				description = description.replace(plate, "").trim()
			}

			txtDescription.text = description
			txtPlate.text = plate



			// text drawable background color

			var avatarColor = ColorGenerator.MATERIAL.getColor(vehicle.description)

			// The avatar colour comes from the description, so equal descriptions always get the
			// same colour; the avatar size copies the image view's layout params.
			var builder = TextDrawable
				.builder()
				.beginConfig()
				.width(imgPhoto.layoutParams.width)
				.height(imgPhoto.layoutParams.height)
				.bold()
				.fontSize(50)
				.endConfig()

			// An empty description gives an empty letter, and the avatar becomes a plain coloured
			// circle.
			val firstLetter = vehicle.description.take(1)

			val drawable = builder.buildRound(firstLetter, avatarColor)

			if (vehicle.picture != null && !vehicle.picture.isEmpty()) {
				// Relative picture paths are appended to the given url; absolute ones are used as is.
				val imageUrl = if (!vehicle.picture.startsWith("http")) pictureUrl + vehicle.picture
					else vehicle.picture
				Picasso.get()
					.load(imageUrl)
					.placeholder(drawable)
					.into(imgPhoto)
			}
			else
				imgPhoto.setImageDrawable(drawable)
		}

		fun populateView(context: Context, txtDescription: TextView, txtPlate: TextView,
		                 imgPhoto: ImageView, vehicle: Vehicle) {

			var description = vehicle.description
			val plate = vehicle.license_plate

			if (description.isNotEmpty() && plate.isNotEmpty()
				&& description.contains(plate) && description != plate) {
				description = description.replace(plate, "").trim()
			}

			txtDescription.text = description
			txtPlate.text = plate



			// text drawable background color

			var avatarColor = ColorGenerator.MATERIAL.getColor(vehicle.description)

			var builder = TextDrawable
				.builder()
				.beginConfig()
				.width(imgPhoto.layoutParams.width)
				.height(imgPhoto.layoutParams.height)
				.bold()
				.fontSize(50)
				.endConfig()

			val firstLetter = vehicle.description.take(1)

			val drawable = builder.buildRound(firstLetter, avatarColor)

			// The application is reached through applicationContext, so any Context from the app
			// works here.
			val app = context.applicationContext as Application
			if (vehicle.picture != null && !vehicle.picture.isEmpty()) {
				var baseUrl: String? = null
				if (app is AuthApiClient) {
					baseUrl = app.baseUrl
				}

				// relative picture paths are resolved against the API base url
				val imageUrl = if (!vehicle.picture.startsWith("http")  && baseUrl != null) {
					baseUrl + vehicle.picture
				}
				else
					vehicle.picture

				Picasso.get()
					.load(imageUrl)
					.placeholder(drawable)
					.into(imgPhoto)
			}
			else
				imgPhoto.setImageDrawable(drawable)
		}
	}
}
